/*
 * Base for screens drawn into a canvas back buffer, combining key polling, frame pacing,
 * record-store storage of int arrays and reading of resource files through packed block ids.
 * ScreenCanvas connects a screen through setScreen, and from then on drawing goes through
 * currentGraphics while sound and image calls pass to that canvas. Resource state is static and
 * shared by all screens: openResource picks a file, seekResource moves within it, and each read
 * advances resourcePos. readImage rebuilds a PNG from a short header and passes it to
 * createPngImage, which uses the CRC table built in the constructor.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public abstract class BaseScreen {
    // linked dependencies
    public Image backImage;
    public Graphics backGraphics=null;
    public Graphics currentGraphics=null;
    public DirectGraphics directGraphics=null;
    public ScreenCanvas canvas=null;

    /**
     * Id of the open resource file, -1 when none is open; shared by all screens.
     */
    public static int resourceId=-1;
    /**
     * Byte offset reached in the open resource. Reads add to it, and seekResource compares the
     * target with it to decide between skipping ahead and reopening.
     */
    public static int resourcePos=0;
    public static InputStream resourceStream=null;
    /**
     * When this is non-null, reads copy from this array at resourcePos and leave the stream alone.
     */
    public static byte[] resourceBytes;

    public int keyCode=0;
    /**
     * The canvas sets this on each key press, and getKeyCode or consumeKeyPressed clears it, so
     * only one poll sees each press.
     */
    public boolean keyPending=false;
    public long frameTime=-1;
    public long nextFrameTime=-1;
    /**
     * Milliseconds the loop is running behind; sleepFrame skips painting while this reaches a
     * whole frame.
     */
    public long frameDebt=0;

    public static final byte[] pngHeader={ (byte)0x89,0x50,0x4e,0x47,0x0d,0x0a,0x1a,0x0a,
             0,0,0,0x0d,0x49,0x48,0x44,0x52,0,0,0,0,0,0,0,0,0,
             0x03,0,0,0 };

    public static final byte[] pngTrailer={ 0,0,0,0,0x49,0x45,0x4e,0x44,
             (byte)0xae,0x42,0x60,(byte)0x82 };
    /**
     * Lookup table used by crc32; every constructor builds it again.
     */
    public static int[] crcTable;

    public BaseScreen() {
        initCrcTable();
    }

    // helper methods

    public final void setGraphics(Graphics g) {
        currentGraphics=g;
        // DirectGraphics view of the same Graphics, updated whenever the target changes.
        directGraphics=DirectUtils.getDirectGraphics(g);
    }

    public void onKeyReleased(int key) {}

    public void onKeyPressed(int key) {}

    public final int getKeyCode() {
        keyPending=false;
        return keyCode;
    }

    public final boolean consumeKeyPressed() {
        boolean pend=keyPending;
        keyPending=false;
        return pend;
    }

    public final void clearScreen() {
        currentGraphics.setClip(0,0,canvas.width,canvas.height);
        currentGraphics.setColor(0,0,0);
        currentGraphics.fillRect(0,0,canvas.width,canvas.height);
    }

    public final void resetClip() {
        currentGraphics.setClip(0,0,canvas.width,canvas.height);
    }

    public final Font chooseFont(int face,int style,int sizeRatio) {
        Font fBest=null;
        int hBest=0;
        Font f=null;
        int h=0;

        int[] sizes={Font.SIZE_LARGE,Font.SIZE_MEDIUM,Font.SIZE_SMALL};

        // The target height is a fraction of the screen: a 208-pixel canvas with sizeRatio 8 gives
        // 26. A sizeRatio of 0 throws.
        int hIdeal=canvas.height/sizeRatio;

        // Goes from the largest size to the smallest, keeping the last font that is not shorter
        // than the target and stopping at the first one that is.
        for(int i=0;i<sizes.length;i++) {
            f=Font.getFont(face,style,sizes[i]);
            h=f.getHeight();
            if(h<hIdeal) break;
            fBest=f;
            hBest=h;
        }

        int diff=hIdeal-h;
        if(diff<0) diff=0-diff;

        // Even the large font is shorter than the target, so it is the closest one there is.
        if(fBest==null) return f;

        int diffBest=hIdeal-hBest;
        if(diffBest<0) diffBest=0-diffBest;

        // Returns the closer of the two neighbours. Heights 28 and 22 around a target of 26 give
        // diffBest 2 and diff 4, so the 28-pixel font is returned. If no size falls below the
        // target, f and fBest are both the small font.
        if(diff<diffBest) return f;
        return fBest;
    }

    /**
     * Paces frames to one every millis. A value of 0 paints at once and clears all timing state.
     */
    public final void sleepFrame(long millis) {
        if(millis==0) {
            canvas.flush();
            frameDebt=0;
            nextFrameTime=-1;
        }
        else {
            // Adding the debt ends the sleep early by the amount already owed.
            frameTime=System.currentTimeMillis()+frameDebt;
            // The first paced call after a reset has no deadline yet, so it uses the current time
            // and does not sleep.
            if(nextFrameTime<0) nextFrameTime=System.currentTimeMillis();
            try {
                if(frameTime<nextFrameTime) Thread.sleep(nextFrameTime-frameTime);
                frameTime=System.currentTimeMillis();
                // Lateness past the deadline builds up here. Waking early adds a negative amount,
                // which pays the debt back.
                frameDebt+=frameTime-nextFrameTime;
            }
            catch(Exception e) {}
            nextFrameTime=System.currentTimeMillis()+millis;
            // When a full frame or more behind, this skips the repaint and keeps the debt so later
            // frames catch up. Otherwise it paints and starts again at zero.
            if(frameDebt>=millis) {}
            else {
                canvas.flush();
                frameDebt=0;
            }
        }
    }

    /**
     * Fills from with the ints that saveIntsToStore wrote to record 1, reading the stored count
     * only when at least from.length bytes are available. Any failure is swallowed, including a
     * missing record or a stored count larger than the array, and entries already read stay in
     * place.
     */
    public final void readIntsFromStore(String storeName,int[] from) {
        try {
            RecordStore store=RecordStore.openRecordStore(storeName,true);
            ByteArrayInputStream bytesIn=new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in=new DataInputStream(bytesIn);
            if(in.available()>=from.length) {
                int n=in.readInt();
                for(int i=0;i<n;i++) {
                    from[i]=in.readInt();
                }
            }
            store.closeRecordStore();
        }
        catch(Exception e) {}
    }

    /**
     * Record 1 receives the length and then each int in big-endian order, as DataOutputStream
     * writes them.
     */
    public final void saveIntsToStore(String storeName,int[] to) {
        int n=to.length;
        try {
            RecordStore store=RecordStore.openRecordStore(storeName,true);
            ByteArrayOutputStream bytesOut=new ByteArrayOutputStream();
            DataOutputStream out=new DataOutputStream(bytesOut);
            out.writeInt(n);
            for(int i=0;i<n;i++) {
                out.writeInt(to[i]);
            }
            byte[] data=bytesOut.toByteArray();
            try {
                // Overwrites record 1 if it exists. In a new store the first added record gets id
                // 1, so later saves find it.
                store.setRecord(1,data,0,data.length);
            }
            catch(InvalidRecordIDException e) {
                store.addRecord(data,0,data.length);
            }
            store.closeRecordStore();
        }
        catch(Exception e) {}
    }

    /**
     * Only the low four bits of id choose the file, so ids 3 and 19 both open "3.res". The method
     * always returns 0.
     */
    public final int openResource(int id,int mode) {
        if(id<0) return 0;

        int resId=id&0x0f;
        String resName=resId+".res";

        System.gc();
        try {
            // If it is the same file and bit 0 of mode is clear, the stream and its position are
            // kept. Setting bit 0 forces a reopen at offset 0, which seekResource uses to move
            // backwards.
            if(resourceId==resId&&(mode&1)==0) return 0;
            closeResource();
            resourceStream=getClass().getResourceAsStream(resName);
            resourceId=resId;
            resourcePos=0;
        }
        catch(Exception e) {}
        return 0;
    }

    public final void closeResource() {
        try {
            if(resourceStream!=null) {
                resourceStream.close();
                resourceStream=null;
            }
        }
        catch(Exception e) {}
        // Clearing the array sends later reads back to the stream.
        if(resourceBytes!=null) {
            resourceBytes=null;
        }
        resourceId=-1;
        resourcePos=0;
        System.gc();
    }

    public final void seekResource(int blk) {
        int amount;
        // The low 16 bits of blk give the offset in two-byte units, so block 0x0005 starts at byte
        // 10.
        int offset=(blk&0xffff)<<1;
        if(resourceBytes!=null) {
            resourcePos=offset;
            return;
        }
        try {
            // A stream can only move forward. A later target skips the gap, and an earlier one
            // reopens the file and skips from the start.
            if(offset>=resourcePos) {
                amount=offset-resourcePos;
            }
            else {
                openResource(resourceId,1);
                amount=offset;
            }
            // A buffered stream skips at most what it holds, so skip repeats until it is done.
            for(long n=amount;n>0;n-=resourceStream.skip(n)) {}
            resourcePos+=amount;
        }
        catch(Exception e) {}
    }

    public final byte[] readRange(int from,int to) {
        int offset=(from&0xffff)<<1;
        // The length is the end offset of to, plus the extra bytes packed into its upper 16 bits,
        // minus the start. For the single block 0x00400010 both offsets are 32 and the length is
        // 0x40, so 64 bytes are read from byte 32.
        int count=((to&0xffff)<<1)+(to>>16)-offset;
        byte[] data=new byte[count];

        if(resourceBytes!=null) {
            System.arraycopy(resourceBytes,offset,data,0,count);
            resourcePos=offset+count;
            return data;
        }

        seekResource(from);
        try {
            resourceStream.read(data,0,count);
            resourcePos+=count;
        }
        catch(Exception e) {}
        return data;
    }

    /**
     * Reads count bytes from the current position without seeking.
     */
    public final byte[] readBytes(int count) {
        byte[] data=new byte[count];

        if(resourceBytes!=null) {
            System.arraycopy(resourceBytes,resourcePos,data,0,count);
            resourcePos+=count;
            return data;
        }

        try {
            resourceStream.read(data,0,count);
            resourcePos+=count;
        }
        catch(Exception e) {}
        return data;
    }

    public final int readUnsignedByte() {
        int c=0;

        if(resourceBytes!=null) {
            c=resourceBytes[resourcePos++];
        }
        else {
            try {
                c=resourceStream.read();
                resourcePos++;
            }
            catch(Exception e) {}
        }
        // The mask turns signed array bytes into 0 to 255. A -1 returned at end of stream becomes
        // 255.
        return 0xff&c;
    }

    public final byte[] readBlock(int blk) {
        return readRange(blk,blk);
    }


    public final Image readImage(int blk) {
        Image image=null;
        int i;
        seekResource(blk);
        try { // protect loading PNG from bit-stream error(s)
            int chunkLen,dataLen,paletteSize;
            int width,height,depth,type;
            byte[] data,palette;

            // 16-bit fields are big-endian, with the high byte read first.
            chunkLen=readUnsignedByte()<<8|readUnsignedByte();
            dataLen=readUnsignedByte()<<8|readUnsignedByte();

            // Number of palette entries; each one takes three bytes further on.
            paletteSize=readUnsignedByte();

            width=readUnsignedByte()<<8|readUnsignedByte();
            height=readUnsignedByte()<<8|readUnsignedByte();

            depth=readUnsignedByte();
            type=readUnsignedByte();
            // Skips chunkLen minus 12 more header bytes, or none when chunkLen is 12 or less.
            for(i=12;i<chunkLen;i++) {
                readUnsignedByte(); // skip remaining header bytes
            }

            data=readBytes(dataLen);

            palette=readBytes(paletteSize*3);

            // Any read or build error is caught below and leaves the result null.
            image=createPngImage(width,height,depth,type,data,palette);
        }
        catch(Exception e) {}

        return image;
    }

    public final int[] readIntArray(int blk) {
        return readIntArray(blk,false);
    }

    /**
     * foreign reads value bytes little-endian; the default is big-endian.
     */
    public final int[] readIntArray(int blk,boolean foreign) {
        int n;
        int[] to=null;
        byte[] buf=readBlock(blk);
        int bufPos=0;
        int format=0;
        bufPos++; // first byte is not used
        // The format byte gives the value width in bits, and its high nibble gives log2 of the
        // bytes per value. 0x20 reads 32-bit values from 4-byte groups, 0x10 reads 16-bit values
        // from 2, and 0x08 reads single bytes. A 10-byte block with format 0x10 therefore gives 4
        // values.
        format=0xff&buf[bufPos++];
        // The count comes from the block length after the two leading bytes.
        n=(buf.length-2)>>(format>>4);
        to=new int[n];
        for(int i=0;i<n;i++) {
        if(!foreign) {
            // The first byte fills the highest bits, so bytes 0x01 0x02 at width 16 give 0x0102.
            for(int j=(format&0xff)-8;j>=0;j-=8) {
                to[i]|=(0xff&buf[bufPos++])<<j;
            }
        }
        else {
            // The first byte fills the lowest bits, so the same bytes give 0x0201.
            for(int j=0;j<(format&0xff);j+=8) {
                to[i]|=(0xff&buf[bufPos++])<<j;
            }
        }
        }
        System.gc();
        return to;
    }

    /**
     * The block holds a big-endian int count followed by that many strings in DataInput's modified
     * UTF-8. On a read error the result is null or only partly filled.
     */
    public final String[] readStringArray(int blk) {
        int n=0;
        String[] to=null;
        ByteArrayInputStream bytesIn=new ByteArrayInputStream(readBlock(blk));
        DataInputStream in=new DataInputStream(bytesIn);
        try {
            n=in.readInt();
            to=new String[n];
            for(int i=0;i<n;i++) to[i]=in.readUTF();
            in.close();
            bytesIn.close();
        }
        catch(Exception e) {}
            in=null;
            bytesIn=null;
        System.gc();
        return to;
    }

    public static Image createPngImage(int width,int height,int depth,int type,
                 byte[] data,byte[] palette) {
        return createPngImage(width,height,depth,type,data,palette,0);
    }

    /**
     * Builds a PNG byte stream around raw image data and decodes it. type 0xff means no
     * transparency; any other value becomes the alpha of palette entry 0. Bit 0x10 of format
     * decodes through DirectUtils instead of Image.
     */
    public static Image createPngImage(int width,int height,int depth,int type,
                 byte[] data,byte[] palette,int format) {
        byte[] png=null;
        int i=0;
        int j=0;
        int n=0;
        int crc=0;
        Image ret=null;
        try { // protect re-creating PNG bit-stream from error(s)
            int paletteLen=palette.length;
            int dataLen=data.length;
            int baseLen=pngHeader.length+pngTrailer.length+paletteLen+dataLen+30;
            if(type==0xff) { // fully opaque: no tRNS chunk
                n=baseLen;
            }
            else {
                // The extra 13 bytes hold the tRNS chunk: length, type code, one alpha byte and
                // checksum.
                n=baseLen+13;
            }
            png=new byte[n];
            // header
            System.arraycopy(pngHeader,0,png,0,pngHeader.length);
            // width
            png[19]=(byte)(width&0x00ff);
            png[18]=(byte)((width&0xff00)>>8);
            // height
            png[23]=(byte)(height&0x00ff);
            png[22]=(byte)((height&0xff00)>>8);
            // depth
            png[24]=(byte)(depth&0xff);
            // IHDR checksum
            j=pngHeader.length;
            // The checksum covers everything from byte 12 to the end of the copied header, so
            // width, height and depth must be written before it.
            crc=crc32(png,12,j-12,-1);
            png[j++]=(byte)((crc&0xff000000)>>24);
            png[j++]=(byte)((crc&0x00ff0000)>>16);
            png[j++]=(byte)((crc&0x0000ff00)>>8);
            png[j++]=(byte)((crc&0x000000ff));
            /*
            PLTE chunk
             */
            // paletteLen
            png[j++]=(byte)((paletteLen&0xff000000)>>24);
            png[j++]=(byte)((paletteLen&0x00ff0000)>>16);
            png[j++]=(byte)((paletteLen&0x0000ff00)>>8);
            png[j++]=(byte)(paletteLen&0x000000ff);
            // palette code
            i=('P'<<24)|('L'<<16)|('T'<<8)|'E';
            png[j++]=(byte)((i&0xff000000)>>24);
            png[j++]=(byte)((i&0x00ff0000)>>16);
            png[j++]=(byte)((i&0x0000ff00)>>8);
            png[j++]=(byte)(i&0x000000ff);
            // palette
            System.arraycopy(palette,0,png,j,palette.length);
            // Each chunk's CRC starts at its four-byte type code (j-4) and runs through its
            // content; the length field is not included.
            crc=crc32(png,j-4,palette.length+4,-1);
            j+=palette.length;
            // checksum
            png[j++]=(byte)((crc&0xff000000)>>24);
            png[j++]=(byte)((crc&0x00ff0000)>>16);
            png[j++]=(byte)((crc&0x0000ff00)>>8);
            png[j++]=(byte)((crc&0x000000ff));
            /*
            tRNS chunk
             */
            if(type!=0xff) {
            // tRNS length (1)
            png[j++]=0;
            png[j++]=0;
            png[j++]=0;
            png[j++]=1;
            // tRNS code
            i=('t'<<24)|('R'<<16)|('N'<<8)|'S';
            png[j++]=(byte)((i&0xff000000)>>24);
            png[j++]=(byte)((i&0x00ff0000)>>16);
            png[j++]=(byte)((i&0x0000ff00)>>8);
            png[j++]=(byte)(i&0x000000ff);
            // tRNS
            png[j]=(byte)(type&0xff); // alpha of the first palette entry
            // checksum
            crc=crc32(png,j-4,5,-1);
            j++;
            png[j++]=(byte)((crc&0xff000000)>>24);
            png[j++]=(byte)((crc&0x00ff0000)>>16);
            png[j++]=(byte)((crc&0x0000ff00)>>8);
            png[j++]=(byte)((crc&0x000000ff));
            }
            /*
            IDAT chunk
             */
            // dataLen
            png[j++]=(byte)((dataLen&0xff000000)>>24);
            png[j++]=(byte)((dataLen&0x00ff0000)>>16);
            png[j++]=(byte)((dataLen&0x0000ff00)>>8);
            png[j++]=(byte)(dataLen&0x000000ff);
            // IDAT code
            i=('I'<<24)|('D'<<16)|('A'<<8)|'T';
            png[j++]=(byte)((i&0xff000000)>>24);
            png[j++]=(byte)((i&0x00ff0000)>>16);
            png[j++]=(byte)((i&0x0000ff00)>>8);
            png[j++]=(byte)(i&0x000000ff);
            // data
            System.arraycopy(data,0,png,j,data.length);
            crc=crc32(png,j-4,data.length+4,-1);
            j+=data.length;
            // checksum
            png[j++]=(byte)((crc&0xff000000)>>24);
            png[j++]=(byte)((crc&0x00ff0000)>>16);
            png[j++]=(byte)((crc&0x0000ff00)>>8);
            png[j++]=(byte)((crc&0x000000ff));
            /*
            IEND chunk (12)
             */
            System.arraycopy(pngTrailer,0,png,j,pngTrailer.length);
        }
        catch(Exception e) {
            return null;
        }

        // Decoding happens outside the try, so an exception from a malformed stream reaches the
        // caller instead of returning null.
        if((format&0x10)!=0) {
            ret=DirectUtils.createImage(png,0,png.length);
        }
        else {
            ret=Image.createImage(png,0,png.length);
        }
        return ret;
    }

    public static void initCrcTable() { // CRC-32 lookup table
        int c=0xedb88320;
        crcTable=new int[256]; // 256 = 2 ^ 8
        // Each entry is one byte value shifted through eight steps with the reflected polynomial
        // 0xedb88320.
        for(int n=0;n<=255;n++) {
            c=n;
            for(int k=0;k<=7;k++) { // for each of the 8 bits
                if((c&1)==1) {
                    c=0xedb88320^(c>>>1);
                } else {
                    c=c>>>1;
                }
            }

            crcTable[n]=c;
        }
    }

    /**
     * Table-driven CRC-32. Callers pass -1 as the starting value, and the final inversion gives
     * the standard checksum stored in PNG chunks.
     */
    public static int crc32(byte[] buf,int pos,int len,int crc) {
        int c = crc;

        for (int n = 0; n < len; n++) {
            c = crcTable[(c ^ buf[n+pos]) & 0xff] ^ (c >>> 8);
        }

        return c ^ 0xffffffff;
    }

    // methods to override

    public void paintContent(Graphics g) {}

    // sound methods

    public final int loadSound(int blk) {
        // Sound ids come from the canvas and are counted in load order.
        return canvas.loadSound(blk);
    }

    public final void playSound(int sndId,int loopCount,int volume) {
        canvas.playSound(sndId,loopCount,volume);
    }

    public final void stopSound(int sndId) {
        canvas.stopSound(sndId);
    }

    // image methods

    public final Image getImage(int index) {
        return canvas.getImage(index);
    }

    public final void setImage(int index,Image img) {
        canvas.setImage(index,img);
    }
}
