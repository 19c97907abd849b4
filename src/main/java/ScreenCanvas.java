/*
 * Full-screen canvas that owns the back buffer, the sound slots and the device effects for one
 * active BaseScreen. createBuffer must run before setScreen, which gives the buffer's Graphics to
 * the screen, and initSounds must run before loadSound. Each flush repaints synchronously through
 * paint, which passes to the screen's paintContent, and counts down any running vibration. Key
 * presses are written into the screen's polling fields before the screen's own handler runs.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenCanvas extends FullCanvas {
    public Image backBuffer;
    public Graphics backGraphics=null;
    public BaseScreen screen=null;
    public boolean paused=false;

    public int bufferWidth, bufferHeight;
    public int width,height;
    /**
     * Flushes left before the vibration stops; -1 and 0 both mean no countdown is running.
     */
    public int vibrateTicks=-1;

    public Sound[] sounds;
    public int soundCount;


    public ScreenCanvas() {
        width=getWidth();
        height=getHeight();
    }

    public final Image getImage(int index) {
        return null;
    }

    public final void setImage(int index,Image img) {}

    public final void setScreen(BaseScreen scr) {
        if(scr!=null) {
            scr.canvas=this;
            scr.backGraphics=backGraphics;
            scr.backImage=backBuffer;
            scr.setGraphics(backGraphics);
            // Resets the clip to the whole buffer so a new screen does not keep a previous
            // screen's clip.
            backGraphics.setClip(0,0,bufferWidth,bufferHeight);
        }
        screen=scr;
    }

    public final void releaseImages() {
        if(backBuffer!=null) {
            backBuffer=null;
        }
        if(backGraphics!=null) {
            backGraphics=null;
        }
    }

    public final void createBuffer(int w,int h) {
        bufferWidth=w;
        // The buffer is never smaller than the display, and it starts filled with white.
        if(bufferWidth<width) bufferWidth=width;
        bufferHeight=h;
        if(bufferHeight<height) bufferHeight=height;
        backBuffer=Image.createImage(bufferWidth,bufferHeight);
        backGraphics=backBuffer.getGraphics();
        backGraphics.setColor(0xffffff);
        backGraphics.fillRect(0,0,bufferWidth,bufferHeight);
    }

    public final void flush() {
        if(paused) {
            try {
                Thread.currentThread().wait();
            }
            catch(Exception e) {}
        }

        repaint();
        // serviceRepaints blocks until paint has run, so the frame is drawn before the game loop
        // continues.
        serviceRepaints();

        // Vibration length is counted in flushed frames, not time, and it stops when the count
        // reaches zero here.
        if(vibrateTicks>0&&(--vibrateTicks)==0) stopVibration();
    }

    public final void paint(Graphics g) {
        if(screen!=null) screen.paintContent(g);
    }

    public final void setBacklight(int level) {
        // Values above 100 are clamped, and DeviceControl failures are ignored.
        if(level>100) level=100;
        try { DeviceControl.setLights(0, level); }
        catch(Exception e) {}
    }

    public final void vibrate(int freq,int ticks) {
        vibrateTicks=ticks;
        try { DeviceControl.startVibra(freq, 50); } // 50 millis
        catch(Exception e) {}
    }
    public final void stopVibration() {
        vibrateTicks=0;
        try { DeviceControl.stopVibra(); }
        catch(Exception e) {}
    }

    public final void keyReleased(int key) {
        if(screen!=null) screen.onKeyReleased(key);
    }

    public final void keyPressed(int key) {
        if(screen==null) return;
        // The code and the flag are stored before the handler runs, so both the handler and a
        // later poll see this press.
        screen.keyCode=key;
        screen.keyPending=true;
        screen.onKeyPressed(key);
    }

    public final void initSounds() {
        sounds=new Sound[8];
        soundCount=0;
    }

    public final int loadSound(int blk) {
        int soundId=-1;
        if(blk<0) return soundId;

        // Ids rise by one with each load and index the eight-slot array made by initSounds. Byte 1
        // of the block gives the Sound format and the data starts at byte 2.
        soundId=soundCount++;
        byte[] soundBytes=screen.readBlock(blk);
        int format=soundBytes[1];
        byte[] sampledData=new byte[soundBytes.length-2];
        System.arraycopy(soundBytes,2,sampledData,0,sampledData.length);
        soundBytes=null;
        sounds[soundId]=new Sound(sampledData,format);
        sampledData=null;

        return soundId;
    }

    public final void playSound(int sndId,int loopCount,int volume) {
        if(sndId<0) return;

        // Plays only when the sound reports state 1; in any other state the call does nothing.
        if(sounds[sndId]!=null&&sounds[sndId].getState()==1) sounds[sndId].play(loopCount);
    }

    public final void stopSound(int sndId) {
        if(sndId<0) return;

        if(sounds[sndId]!=null) sounds[sndId].stop();
    }

    /**
     * Drops the loaded sounds so that the next loads get ids from 0 again.
     */
    public final void reset() {
        releaseSounds();
    }

    /**
     * Stops every loaded sound and the vibration, as a race ends.
     */
    public final void stopEffects() {
        // Only ids below soundCount are stopped, which covers every sound loaded since the last
        // release.
        for(int i=0;i<soundCount;i++) stopSound(i);
        stopVibration();
    }

    public final void releaseSounds() {
        for(int i=0;i<sounds.length;i++) {
            if(sounds[i]!=null) {
                sounds[i].release();
                sounds[i]=null;
            }
        }
        soundCount=0;
    }

    public final String getKeyName(int keyCode) {
        // Negative codes are named here, and non-negative ones are passed to the platform.
        if (keyCode >= 0) {
            return super.getKeyName(keyCode);
        }

        switch (keyCode) {
            case -1:
                return "Up";

            case -2:
                return "Down";

            case -3:
                return "Left";

            case -4:
                return "Right";

            case -5:
                return "Select";

            case -6:
                return "Left Softkey";

            case -7:
                return "Right Softkey";

            case -10:
                return "Send";

            case -11:
                return "End";
        }

        return "undefined";
    }
}
