/*
 * Loads the MIDI tracks listed in trackPaths into prefetched players at construction and plays
 * them by index. Index 0 is the title music, with its own start and stop pair guarded by
 * musicStarted so repeated show events do not restart it. Tracks play only while the menu's
 * settings[0] is true, so MenuScreen must exist before play or playTitleMusic is called.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener
{
    /**
     * Is static so play and stop can be called through the class; the constructor fills it.
     */
    private static Player[] players;
    private static final String[] trackPaths=
    {
	"/mid/title.mid",
        "/mid/begin.mid",
        "/mid/end.mid",
        "/mid/dead.mid",
        "/mid/final.mid",
        "/mid/shot.mid",
        "/mid/ban1.mid",
        "/mid/ban2.mid",
    };
    /**
     * Is true between a title start and the next stopTitleMusic.
     */
    private boolean musicStarted=false;
    
    public final void playerUpdate (Player player, String event, Object eventData)
    {
    }

    public final void playTitleMusic()
    {
        try{
            // Only the first call after a stop starts the track, and only with sound switched on
            // in settings[0].
            if (!musicStarted && Main.menu.settings[0]){
                musicStarted=true;
                if (players[0] != null) play(0);
            }
        }catch (Exception e){
            System.out.println("Exception: " + e.getMessage());
        }
    }
    
    public final void stopTitleMusic()
    {
        // Clearing the flag lets the next playTitleMusic call start the track again.
        musicStarted=false;
        if (players[0]!=null){
            try{
                players[0].stop();
            }catch (Exception e){}
        }
    }
    
    public MusicPlayer()
    {
        try{
            // Any failure here stops loading at that track, so later players stay null; play() and
            // stop() check for null.
            players=new Player[trackPaths.length];
            for (int i=0; i<trackPaths.length; i++){
                InputStream is = getClass().getResourceAsStream(trackPaths[i]); 
                try{
                    players[i] = Manager.createPlayer(is, "audio/midi");
                    players[i].realize();
                    players[i].prefetch();
                }finally{
                    is.close();
                }
                // The player is registered as a listener, but playerUpdate ignores every event.
                players[i].addPlayerListener (this);
            }
            players[0].setLoopCount(3); // play title music three times
        }catch (Exception e){
            System.out.println("Exception: " + e.getMessage());
        }
    }

    public static void play(int i)
    {
        if (Main.menu.settings[0] && players[i] != null){ // begin = 1
            try{
                players[i].stop();
                players[i].start();
            }catch (Exception e){}
        }
    }

    public static void stop(int i)
    {
        try{
            if (players[i] != null) players[i].stop();
        }catch (Exception e){}
    }
}
