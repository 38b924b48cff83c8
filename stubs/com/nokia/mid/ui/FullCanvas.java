// Stand-in for the Nokia UI API, which no registry serves: only the
// full-screen Canvas that PuzzleCanvas extends.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
