/*
 * Plays the game's sounds through MMAPI, with one player slot for each row of soundTable. Rows are
 * found by their id in column 0. Column 4 picks the format and file extension, column 1 the file
 * number, column 5 the repeat count and column 8 the priority. playSound stops and closes every
 * player, then loads the requested one from /sounds and starts it. When a listened-to player ends,
 * playerUpdate picks the next sound from the engine's state.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

final class SoundManager implements PlayerListener {
	// index, rawElement, playerType, playLen, mimeType, repeat, flag, status, priority
	private static byte[] [] soundTable = {
			{0, 0, 0, 1, 6, -1, 0, 0, 0},
			{1, 1, 0, 1, 6, 0, 0, 0, 0},
			{2, 2, 0, 1, 6, 0, 0, 0, 0},
			{3, 11, 0, 1, 6, 0, 0, 0, 0},
			{4, 12, 0, 1, 6, 0, 0, 0, 0},
			{5, 13, 0, 1, 6, 0, 0, 0, 0},
			{6, 14, 0, 1, 6, 0, 0, 0, 0},
			{7, 15, 0, 1, 6, 0, 0, 0, 0},
			{8, 15, 0, 1, 6, 0, 0, 0, 0},
			{9, 16, 0, 1, 6, 0, 0, 0, 0}
	};

    /**
     * Allocates the slot array that every other method indexes, then loads only the rows whose
     * column 2 is 1; the constructor calls this first.
     */
    public void preloadAll() {
    	players = new Object[ soundTable.length ];
    	for (int i=0; i<soundTable.length; i++) {
    		if (soundTable[i][2] == 1) {
    			loadPlayer(i);
    		}
    	}
    }
    	
    public void playSound(int id) {
        // An unknown id returns here without stopping anything.
        currentIndex = findIndex(id);
        if( currentIndex < 0 ) { 
            return; 
        }
        // stop low priority sounds already playing
        for (int i=0; i<players.length; i++) {
            if (soundTable[i][8] < soundTable[currentIndex][8]) {
                stopSound(i);
            }
        }
        // Every player is then stopped and closed, so the requested row is started from a fresh
        // load and no other sound keeps its resources.
        for (int i=0; i < players.length; i++) {
        	stopSound(i);  
            // free all sound resources
        	if (players[i] != null) {
                ((Player)players[i]).close(); 
                players[i] = null; 
            }
        }
        if (soundTable[currentIndex][2] == 1) {
            //>>Member sound, start it
            startPlayer(currentIndex);
        } else {
            //>>Load sound from file and play
            loadPlayer(currentIndex);
            startPlayer(currentIndex);
        }
    }
    public void stopSound(int id){
        // Takes an id rather than a row index; ids with no row are ignored.
        int i = findIndex(id);
        if (i < 0) {
            return;
        }
        stopPlayer(i);
    }
    public void stopAll() {
        // Walks the rows from last to first; stopping keeps each player allocated.
        for (int i=soundTable.length; --i>=0;) {
            stopPlayer(i);
        }
    }
    private void stopPlayer(int i) {
        // Only the MIDI, iMelody and AMR codes can have a player, and any exception from stop is
        // swallowed.
        switch (soundTable[i][4]) {
        case 6: case 7: case 10:
            if (players[i] != null) {
                Player player = (Player)players[i];
                try {
                	player.stop();
                } catch (Exception e) {
                }
            }
            break;
        default:
            break;
        }
    }
    private void loadPlayer(int i) {
        // Load sound from file
        if (players[i] != null) {
        	// An existing player is kept, so a second load of the same row does nothing.
        	return;
        }
        String filext = null;
        String mimetype = null;
        switch (soundTable[i][4]) {
        case 6:
            filext = ".mid";
            mimetype = "audio/midi";
            break;
        case 7:
            filext = ".iml";
            mimetype = "audio/imelody";
            break;
        case 10:
            filext = ".amr";
            mimetype = "audio/amr";
            break;
        default:
            break;
        }
        if (players[i] == null && filext != null && mimetype != null) {
            InputStream sndStream = null;
            try {
                // The file number is padded to two digits, so column 1 of 2 gives /sounds/02.mid
                // and 11 gives /sounds/11.mid.
                sndStream = "".getClass().getResourceAsStream (
                        "/sounds/" + (soundTable[i][1] < 10 ? "0" : "") +
                        soundTable[i][1] + filext);
            } catch(Exception e){
            }
            try {
                // If prefetch throws, the slot still holds a player that isn't PREFETCHED, and
                // startPlayer then skips it.
                players[i] = Manager.createPlayer(sndStream, mimetype);
                if (players[i] != null) {
                    ((Player)players[i]).prefetch();
                    // The test reduces to i <= 2, so only rows 0 to 2 report events to
                    // playerUpdate.
                    if ((i >= 1 && i <= 2) || i <= 0) {
                    	((Player)players[i]).addPlayerListener(this);
                    }
                }
            } catch (Exception e){
            } finally {
                // The stream is closed even when creation failed; a null stream throws into the
                // empty catch.
                try {
                    sndStream.close();
                } catch( Exception e ) {}
                sndStream = null;
            }
        }
    }

    private void startPlayer(int i) {
        switch (soundTable[i][4])  {
        case 6:     
            // MIDI
        case 7:     
            // IMELODY
        case 10:    
            // AMR
            if (players[i] != null) {
                Player player = (Player)players[i];
                if( player.getState() == Player.PREFETCHED) {
                	// A start needs this player PREFETCHED and the last started slot
                	// (playingIndex, 0 at first) empty or not STARTED.
                	if( players[playingIndex] == null ||
                		((Player) players[playingIndex]).getState() != Player.STARTED) {
                    	// A negative column 5 loops forever; otherwise the sound plays that many
                    	// repeats plus one, so 0 plays once.
                    	if (soundTable[i][5] < 0) {
                    		player.setLoopCount(-1);
                    	} else {
                    		player.setLoopCount(soundTable[i][5] + 1);
                    	}
                    	try {
                        	VolumeControl vc = (VolumeControl) player
                                	.getControl("VolumeControl");
                        	// MIDI is set to level 20 on VolumeControl's 0 to 100 scale; other
                        	// formats to 0.
                        	if (player.getContentType().equals("audio/midi")) {
                            	vc.setLevel(20);
                        	} else {
                            	vc.setLevel(0);
                        	}
                        	player.start();
                        	// playingIndex changes only after start returns without an exception.
                        	playingIndex = i;
                            
                    	} catch (Exception e) {
                    	}
                        // With column 3 at 0 the slot would be cleared right after starting; every
                        // row here has 1, so players stay until the next playSound closes them.
                        if (soundTable[i][3] == 0) {
                            // Free the resource
                        	players[i] = null;
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Linear search of column 0 that returns the row index, or -1 if no row matches.
     */
    private int findIndex(int id) {
        for (int i = 0; i < soundTable.length; i++) {
            if( soundTable[i][0] == id ) {
                return i;
            }
        }
        return -1;
    }

    public void playerUpdate(Player player, String event,
            Object eventData) {
        // Acts only when settings[1] is 2, the same value showNotify checks before restarting
        // music.
        if (PuzzleEngine.settings[1] == 2) {
            if (event.equals(END_OF_MEDIA)) {
                // midi-sound has stopped, clean up
            	try {
                    player.stop();
                    // Random number between 1 and 2
                    loopState = PuzzleEngine.random(1, 2);
                    if (PuzzleEngine.state >= 100 && PuzzleEngine.state != 106) {
                    	playSound(loopState);
                    } else if (PuzzleEngine.state < 100) {
                    	playSound(0);
                    }

                } catch (Exception e) {
                }
            } else if (event.equals(STOPPED) || event.equals(ERROR)) {
                // player stopped or failed
                try {
                	player.stop();
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Holds the id last drawn at end of media.
     */
    public int loopState = 1;
    /**
     * Indexed like soundTable; null means the row isn't loaded.
     */
    Object[] players;       // javax.microedition.media.Player instances
    private int currentIndex;
    /**
     * Row index of the last player started, checked before another player may start.
     */
    private int playingIndex;
    
    public SoundManager() {
    	preloadAll();
    }
}
