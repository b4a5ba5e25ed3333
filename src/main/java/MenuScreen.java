/*
 * Runs the front end: a background thread shows two logos, then animates a three-row scrolling
 * menu, a settings page, a level list and scrollable text pages. Key handlers only set fields
 * (scrollDir, scrollSpeed, slideOffset, keyAction); the thread advances these about every 40 ms,
 * and render draws them. A confirm or back key starts a horizontal slide, and when the slide ends
 * the thread acts on the screen and cursor by starting a level, resuming, quitting or switching
 * screens through enterState. Two settings and a high-score value are kept in one record store and
 * read at construction. The thread idles while the canvas is not in the menu state.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class MenuScreen implements Runnable
{
    public Image logo, msgBox, msgBox2, keys, arrows, menuBg;
    public int keyAction=0; // soft key that started the slide: 0 left, 1 right
    /**
     * Counts the text lines that fit inside the background image below the title and arrow; it is
     * computed once in the constructor from image and font heights.
     */
    public int linesPerPage;
    /**
     * Page 0 is the main menu, where the cursor index picks the action and items 2 to 4 double as
     * screen numbers. Page 1 holds the two setting labels, each a leading word, a space and a
     * state label that updateMenuLabels rebuilds.
     */
    private String[/*menu page*/][/*items*/] menuItems=
    {{
        Main.texts[9],
        Main.texts[10],
        Main.texts[11],
        Main.texts[12],
        Main.texts[13],
        Main.texts[14],
    },{
        Main.texts[15]+" "+Main.texts[17],
        Main.texts[16]+" "+Main.texts[17],
    }};
    /**
     * Is 0 while the logos show and otherwise one of the constants below; render and handleKey
     * treat 0 as the splash.
     */
    private int screen=0;
    /**
     * Starts at 2, which matches none of the scroll branches in run, so no vertical movement
     * happens until the menu is first entered.
     */
    private int scrollDir=2; // -1 up, 0 static, 1 down
    /**
     * A non-zero slideOffset means a horizontal slide is under way; slideY is the vertical offset
     * of the rows, which the thread eases back to 0.
     */
    private int slideOffset=0, slideY=0; // animation in x, y
    public Vector textLines = new Vector ();
    public int textScroll=0, scrollSpeed=0;
    static final int MENU=1, SETTINGS=2, INSTRUCTIONS=3, ABOUT=4, HIGHSCORE=5; // screens
    public Thread t;
    /**
     * A value of 1 reveals menu item 0 (resume) and 0 hides it; startGame sets it from its
     * argument.
     */
    public int startIndex=0;
    /**
     * Index 0 switches sound on or off and index 1 is a second stored toggle; both stay true when
     * nothing is stored.
     */
    public boolean[] settings=new boolean [2];
    public int highScore=0; // levels completed

    private int menuPage=0;
    private int menuX=0, menuY=0; // menu at centre bottom
    private int itemHeight;
    public int cursor=0;

    public MenuScreen() {
        slideOffset=0;
        slideY=0;
        settings[1]=settings[0]=true;
	// Images must load before linesPerPage below, which reads menuBg and arrows.
	loadImages(false); // load menu images
	// For example, a 160-pixel background, 14-pixel arrows and a 12-pixel font give
	// (160-20-7)/12-1 = 11-1 = 10 lines.
	linesPerPage = (menuBg.getHeight()-20-arrows.getHeight()/2)/Main.gameCanvas.font.getHeight()-1;
        loadSettings();
        // Thread to handle animation, screen order, level start, pause
        t = new Thread (this);
        t.start();
    }

    public final void loadImages(boolean calledFromMidlet)
    {
	try{
            // When called from the canvas's hide handler the second logo loads, which is the one
            // run leaves in place after the splash.
            logo  = Image.createImage(calledFromMidlet ? "/img/applogo.png" : "/img/logo.png");
            msgBox= Image.createImage("/img/msg.png"); // selected
            msgBox2=Image.createImage("/img/msg2.png");// unselected
            menuBg=Image.createImage("/img/menu.png"); // bg for Instr/About etc
            arrows=Image.createImage("/img/arrows.png"); // scroll
            keys  = Image.createImage("/img/keys.png");
            // Row spacing is 1.25 times the box height, so a 20-pixel box gives 25-pixel rows.
            itemHeight=msgBox.getHeight()*5/4;
	}catch(Exception e){
            System.out.println("MenuScreen: " + e);
	}
    }
    
    /**
     * After this, loadImages must run before the menu is painted again, because render uses keys,
     * msgBox and menuBg without null checks.
     */
    public final void releaseImages()
    {
        logo=msgBox=msgBox2=menuBg=arrows=keys=null;
    }
    
    private void loadSettings()
    {
	try{
            RecordStore r;
            // Opening with create set to false throws if nothing was ever saved; the catch then
            // keeps the defaults.
            r=RecordStore.openRecordStore("BanditosDb", false);
            if (r.getNumRecords()>0){
                RecordEnumeration e;
                ByteArrayInputStream bai;
                DataInputStream dis;
                byte[] data;
                // Only the first record enumerated is read, with the layout two booleans then an
                // int, which matches saveSettings.
                e=r.enumerateRecords(null, null, false);
                data=e.nextRecord();
                bai=new ByteArrayInputStream(data);
                dis=new DataInputStream(bai);
                settings[0]=dis.readBoolean();
                settings[1]=dis.readBoolean();
                highScore=dis.readInt();
                bai.close();
            }else{
                System.out.println("No records");
            }
            r.closeRecordStore();
            System.out.println("readRMS OK");
	}catch(Exception e){
            System.out.println("readRMS error: " + e.toString());
	}
    }
    
    public final void saveSettings()
    {
	try{
            // Deleting first makes the write below add a single fresh record instead of appending;
            // on the first save the store does not exist yet and this throws, which is ignored.
            RecordStore.deleteRecordStore("BanditosDb");
	}catch(Exception e){
            System.out.println("writeRMS error");
        }
        try{
            RecordStore r;
            r=RecordStore.openRecordStore("BanditosDb", true);
            ByteArrayOutputStream baos;
            DataOutputStream dos;
            byte[] data;
            baos=new ByteArrayOutputStream();
            dos=new DataOutputStream(baos);
            dos.writeBoolean(settings[0]);
            dos.writeBoolean(settings[1]);
            dos.writeInt(highScore);
            data=baos.toByteArray();
            r.addRecord(data, 0, data.length);
            baos.close();
            r.closeRecordStore();
            System.out.println("writeRMS OK");
        }catch(Exception e){
            System.out.println("writeRMS error");
	}
    }
    
    /**
     * Reads a UTF-8 resource and word-wraps it into textLines so that each line fits textWidth
     * pixels in the canvas font, and resets the scroll position to the top.
     */
    public final void loadText(String textFile, int textWidth)
    {
        textScroll=0;
        char text[]=null;
        String tempString=null;
        try{
            InputStream stream = getClass().getResourceAsStream(textFile);
            ByteArrayOutputStream bau=new ByteArrayOutputStream ();
            int i;
            if(stream==null){
                throw new Exception("File Does Not Exist");
            }
            while((i=stream.read())!=-1){
                bau.write(i);
            }
            stream.close();

            byte[] b = bau.toByteArray();
            String temp = new String (b, "UTF-8"); // converts from UTF-8 to unicode
            text = temp.toCharArray();
            
            tempString = new String ();
        }catch(Exception e){
            System.out.println(e);
        }

        textLines.removeAllElements();
        int lastSpace=0;
        // lastSpace holds the index of the latest space in the current line. When a character
        // makes the line too wide, the line is cut there. For example, with "the quick brown" and
        // a width that fits 10 characters, adding "b" overflows with lastSpace at 9, so "the
        // quick" is emitted and "b" carries over.
        for (int p=0; p<text.length; p++){
            if (text[p] == ' ') lastSpace=tempString.length(); // must not add space at end; start line with non-space character ONLY
            if (text[p]=='\n'){
                textLines.addElement(tempString);
                tempString="";
                lastSpace=0;
            }else{
                if (text[p]!='\r') tempString=tempString+text[p]; // ignore carriage return
                if (Main.gameCanvas.font.stringWidth(tempString) > textWidth){ // break at word boundary
                    if (lastSpace==0) lastSpace=tempString.length()-1; // no space: break before the last character
                    textLines.addElement (tempString.substring(0, lastSpace));
                    if (p < text.length-1 && tempString.charAt(lastSpace)==' '){ // otherwise end-of-file or no space
                        // Skips the space itself so the next line starts with the following word.
                        lastSpace++; // so not to start line with space
                    }
                    tempString=tempString.substring(lastSpace);
                    lastSpace=0;
                }
            }
        }
        // Text that does not end in a newline still contributes its final partial line.
        if (tempString.length()>0) textLines.addElement(tempString); // last line
    }

    /**
     * Returns to the menu as a pause. Level 1 reveals the resume item and puts the cursor on it
     * (1-1=0); level 0 hides it and puts the cursor on item 1. The rows start two item heights low
     * so the thread slides them up into place.
     */
    public final void startGame(int level)
    {
        Main.music.playTitleMusic(); // pause
        slideY=2*itemHeight;
        scrollDir=0;
        slideOffset=0;
        startIndex=level;
        screen=MENU;
        enterState();
        cursor=1-level;
        Main.gameCanvas.state=GameCanvas.MENU;
    }

    public final void render(Graphics g)
    {
        g.setFont(Main.gameCanvas.font);
        if (menuX==0){
            // The menu is treated as 96 pixels wide, so items centre at menuX+48; on a 176-wide
            // screen menuX is 40 and the centre is 88.
            menuX=(Main.gameCanvas.getWidth()-96)/2; // centred menu
            // The current row sits above the key bar: screen height minus 4/3 of the keys image
            // height minus two item heights.
            menuY=Main.gameCanvas.getHeight()-keys.getHeight()*4/3-itemHeight*2; // sits on top of keys image: 2 rows
        }
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, Main.gameCanvas.getWidth(), Main.gameCanvas.getHeight());
        if (logo!=null){
            int startY;
            if (screen==0){
                Main.gameCanvas.height=Main.gameCanvas.getHeight(); // refresh height while the logo is shown
            }
            // startY is half of the spare height, so the logo is centred vertically.
            startY=(Main.gameCanvas.getHeight()-logo.getHeight())/2;
            g.drawImage(logo, Main.gameCanvas.width/2, startY, Graphics.TOP|Graphics.HCENTER); // logo at top centre
        }

        if (screen==MENU || screen==SETTINGS || screen==HIGHSCORE){

            int i;
            g.setColor(0);
            String s=new String();
	    // Only the current item and its two neighbours are drawn, each shifted by (i-cursor) item
	    // heights plus slideY and clipped to a three-row band around menuY.
	    for (i=cursor-1; i<=cursor+1; i++){
                // skip hidden first item, items beyond the list, levels beyond the high score
	        if ((screen==MENU||screen==SETTINGS) && (screen==MENU && i<1-startIndex || i<0 || i>=menuItems[menuPage].length)) continue;
                // On the level list i runs up to highScore inclusive, so highScore+1 levels
                // appear, labelled from 1.
                if (screen==HIGHSCORE && (i<0 || i>highScore)) continue;
                if (screen==MENU||screen==SETTINGS) s=menuItems[menuPage][i];
                else if (screen==HIGHSCORE) s=Main.texts[8] + " " + (i+1);
                // image+text
                g.setClip(0, menuY-itemHeight, Main.gameCanvas.getWidth(), itemHeight*3);
                // Only the current row, and only once vertical sliding has stopped, uses the
                // selected box. During a horizontal slide the current row moves right by
                // slideOffset while its neighbours move left.
                g.drawImage(i==cursor&&slideY==0 ? msgBox : msgBox2, menuX+48+(i==cursor ? slideOffset : -slideOffset), menuY+itemHeight/2+slideY+(i-cursor)*itemHeight, Graphics.VCENTER|Graphics.HCENTER);

	        // The text top is the row top plus (itemHeight - font height)/2, which centres the
	        // text in the row.
	        g.drawString(s, menuX+48+(i==cursor ? slideOffset : -slideOffset), menuY+(itemHeight-Main.gameCanvas.font.getHeight())/2+slideY+(i-cursor)*itemHeight, Graphics.TOP|Graphics.HCENTER);
            }
        }
	else if (screen==INSTRUCTIONS || screen==ABOUT){
            g.setFont(Main.gameCanvas.font);

            int offset=(Main.gameCanvas.width-menuBg.getWidth())/2;
            int startY=(Main.gameCanvas.height-keys.getHeight()-menuBg.getHeight())/2;
	    g.drawImage(menuBg, offset, startY, Graphics.TOP|Graphics.LEFT);
	    g.setColor(0, 0, 0);
            g.drawString(screen==INSTRUCTIONS ? Main.texts[12] : Main.texts[13], Main.gameCanvas.width/2, startY+10, Graphics.TOP|Graphics.HCENTER); // width/2 (centred horizontally)
	    int nLines=linesPerPage;
            // On the last page fewer lines may remain, so nLines is capped at the lines left after
            // textScroll.
            if (textLines.size()-textScroll < linesPerPage) nLines=textLines.size()-textScroll;
    	    for (int i=0; i<nLines; i++){
                // Lines are laid out upward from 10 pixels above the background's bottom edge:
                // slot linesPerPage-1 ends exactly at that margin.
                g.drawString((String)textLines.elementAt(i+textScroll), offset+10, startY+menuBg.getHeight()+Main.gameCanvas.font.getHeight()*(i-linesPerPage)-10, Graphics.TOP|Graphics.LEFT);
            }
            if (textScroll>0){
                // Each arrow is a 7x7 window onto the arrows image. Here the image and the clip
                // share an origin, so the first 7 rows show, and only when lines are hidden above.
                g.setClip(Main.gameCanvas.width/2-3, startY+menuBg.getHeight()-Main.gameCanvas.font.getHeight()*linesPerPage-10-8, 7, 7);
                g.drawImage(arrows, Main.gameCanvas.width/2-3, startY+menuBg.getHeight()-Main.gameCanvas.font.getHeight()*linesPerPage-10-8, Graphics.TOP|Graphics.LEFT);
            }
            if (textLines.size()>linesPerPage && textScroll < textLines.size()-linesPerPage){
                g.setClip(Main.gameCanvas.width/2-3, startY+menuBg.getHeight()-10, 7, 7);
                // The image is drawn 7 pixels above its clip, so rows 7 to 13 show; this arrow
                // appears only while lines remain below.
                g.drawImage(arrows, Main.gameCanvas.width/2-3, startY+menuBg.getHeight()-17, Graphics.TOP|Graphics.LEFT);
            }
	}
	
        if (screen!=0){ // all except logo
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)); // bold
            g.setClip(0, 0, Main.gameCanvas.getWidth(), Main.gameCanvas.getHeight());
            g.setColor(255, 255, 255);
            if (screen!=INSTRUCTIONS && screen!=ABOUT){
                // The right half of the keys image goes at the bottom right except on text pages,
                // and its left half at the bottom left except on the main menu.
                g.setClip(Main.gameCanvas.getWidth()-keys.getWidth()/2, Main.gameCanvas.getHeight()-keys.getHeight(), keys.getWidth()/2, keys.getHeight());
                g.drawImage(keys, Main.gameCanvas.getWidth()-keys.getWidth(), Main.gameCanvas.getHeight()-keys.getHeight(), Graphics.TOP|Graphics.LEFT);
            }
            if (screen!=MENU){
                g.setClip(0, Main.gameCanvas.getHeight()-keys.getHeight(), keys.getWidth()/2, keys.getHeight());
                g.drawImage(keys, 0, Main.gameCanvas.getHeight()-keys.getHeight(), Graphics.TOP|Graphics.LEFT);
            }
            // The clip is reset so drawing after this point is not confined to the key region.
            g.setClip(0, 0, Main.gameCanvas.getWidth(), Main.gameCanvas.getHeight());
        }
    }

    private void updateMenuLabels()
    {
        // Keeps each label's text up to its first space and appends texts[17] when settings[i] is
        // true and texts[18] otherwise; item i on page 1 maps to settings[i].
        for (int i=0; i<menuItems[1].length; i++){
            menuItems[1][i]=menuItems[1][i].substring(0, menuItems[1][i].indexOf(" ")) +
                " " + (settings[i] ? Main.texts[17] : Main.texts[18]);
        }
    }

    /**
     * Resets state after screen changes: cursor to 0, or to the first visible item on the main
     * menu, plus the item page. Text screens are wrapped to the background width minus 20 pixels.
     * Callers that need another cursor set it afterwards.
     */
    private void enterState()
    {
        cursor=0;
        switch(screen){
            case MENU:
                menuPage=0;
                cursor=1-startIndex; // first menu item (0) is hidden unless startIndex is 1
                break;
            case SETTINGS:
                menuPage=1;
                updateMenuLabels();
                break;
            case INSTRUCTIONS:
                loadText(
                    "/text/instr.txt",
                    menuBg.getWidth()-20);
                break;
            case ABOUT:
                loadText(
                    "/text/about.txt",
                    menuBg.getWidth()-20);
                break;
        }
        Main.gameCanvas.repaint();
    }

    public final void run()
    {
        // Splash sequence: wait until the canvas is current, show the first logo for 2 s, swap in
        // the second logo for 2 s, then enter the main menu with rows two items low so they slide
        // up.
        try{
            while(Main.display.getCurrent()!=Main.gameCanvas) Thread.sleep(20); // wait for first paint
            Main.gameCanvas.repaint();
            Main.gameCanvas.serviceRepaints();
            Thread.sleep(2000);
            logo=null;
            logo= Image.createImage("/img/applogo.png");
            Main.gameCanvas.repaint();
            Main.gameCanvas.serviceRepaints();
            Thread.sleep(2000);

            screen=MENU;
            enterState();
            cursor=1-startIndex; // first menu item (0) is hidden
            slideY=2*itemHeight;
            scrollDir=0;
        }catch (Exception e){System.out.println("Menu run exception");}

        // Each pass advances either the horizontal slide or the vertical scroll, repaints
        // synchronously, and sleeps 40 ms (plus 100 ms while text scrolls); exceptions are printed
        // and the loop goes on.
        while(true){
            try{
                while(Main.gameCanvas.state!=GameCanvas.MENU){ // wait while not in menu
                    Thread.sleep(1000);
                }
                if (slideOffset != 0){
                    // The slide ends once the current box's left edge passes the right screen
                    // edge, at offset (width + box width)/2. With 176 and 96 that is 136, reached
                    // after ten steps of 14 from 1 (141).
                    if (slideOffset >= (Main.gameCanvas.getWidth()+msgBox.getWidth())/2){ // slide finished
                        slideOffset=0;
                        slideY=2*itemHeight; // 2 normal menu items
                        scrollDir=0;
                        if (keyAction==0 && screen!=MENU){ // left soft key goes back to the main menu
                            int oldScreen=screen;
                            screen=MENU;
                            enterState(); // must come AFTER oldScreen is set
                            // Returning from settings, instructions or about puts the cursor back
                            // on the item that opened it, because those screen numbers equal their
                            // item indices.
                            if (oldScreen>=SETTINGS && oldScreen<=ABOUT){
                                cursor=oldScreen;
                            }
                        }else{
                            switch(screen){
                                case MENU:
                                    // Item 5 quits, item 1 starts play (level 1 at once when
                                    // highScore is 0, otherwise the level list), item 0 resumes,
                                    // and items 2 to 4 open their screens.
                                    if (cursor==5){
                                        Main.instance.exit(); // quit game
                                    }else if (cursor==1){
                                        if (highScore==0){ // auto-start Level 1
                                            Main.game.startLevel(0);
                                            Main.music.stopTitleMusic();
                                            MusicPlayer.play(1); // begin
                                        }else{
                                            screen=HIGHSCORE;
                                            enterState();
                                        }
                                    }else if (cursor==0){ // resume paused game
                                        Main.music.stopTitleMusic();
                                        Main.game.continueGame();
                                    }else{
                                        screen=cursor; // settings, instructions or about
                                        enterState();
                                    }
                                    break;
                                case HIGHSCORE:
                                    // The level-list cursor is passed as a 0-based level, matching
                                    // startLevel(0) above for the first level.
                                    Main.game.startLevel(cursor);
                                    Main.music.stopTitleMusic();
                                    MusicPlayer.play(1); // begin
                                    break;
                            }
                        }
                    }else{
                        slideOffset+=14; // continue slide
                    }
                }else{
                    if (scrollDir==0){
                        if (slideY>0){
                            // Moves 6 pixels a frame toward 0 and snaps exactly to 0 when closer,
                            // so the slideY==0 test in render is eventually met.
                            slideY=slideY>=6? slideY-6 : 0; // precise
                        }else if (slideY<0){
                            slideY=slideY<=-6? slideY+6 : 0; // precise
                        }
                    }else if (scrollDir==1){
                        slideY-=6;
                        // Once the rows pass about half a row, the cursor advances and slideY
                        // jumps by one item height, so the picture stays continuous and then eases
                        // to 0. With itemHeight 25 and a 12-pixel font the threshold is -37/2 =
                        // -18; the fourth step reaches -24, which becomes 1.
                        if (slideY < (-itemHeight-Main.gameCanvas.font.getHeight())/2){ // arbitrary setting, works
                            slideY+=itemHeight;
                            cursor++;
                            scrollDir=0;
                        }
                    }else if (scrollDir==-1){
                        slideY+=6;
                        if (slideY > (itemHeight+Main.gameCanvas.font.getHeight())/2){ // arbitrary setting, works
                            slideY-=itemHeight;
                            cursor--;
                            scrollDir=0;
                        }
                    }
                }
                Main.gameCanvas.repaint();
                Main.gameCanvas.serviceRepaints();
                // While a direction key is held, text pages scroll one line per frame within 0 to
                // lines minus linesPerPage; the extra 100 ms sleep slows that scroll.
                if ((screen==INSTRUCTIONS || screen==ABOUT)&&scrollSpeed!=0){
                    if (scrollSpeed>0 && textScroll<textLines.size()-linesPerPage || scrollSpeed<0 && textScroll>0){
                        textScroll+=scrollSpeed;
                    }
                    Thread.sleep(100);
                }
                Thread.sleep(40);
            }catch (Exception e){System.out.println("Menu run exception 2");}
        }
    }

    private void  handleSoftKey(int key)
    {
        // On settings the right soft key toggles the item under the cursor at once, then saves and
        // relabels. Every other case starts a slide, and the thread reads keyAction when the slide
        // finishes.
        if (screen==SETTINGS && key==1){ // toggle
            settings[cursor]=!settings[cursor];
            saveSettings();
            updateMenuLabels();
            Main.gameCanvas.repaint();
            if (cursor==0){
                if (settings[cursor]) Main.music.playTitleMusic(); else Main.music.stopTitleMusic(); // sound
            }
        }else{
            slideOffset=1; // must set to non-zero to start slide
            keyAction=key;
        }
    }

    public final void handleKey(final int key)
    {
        // Keys are ignored while the splash logos show.
        if (screen==0) return;
        int action=-1;
        if(key==-6) { // left soft key
            handleSoftKey(0);
            return;
        }else if(key==-7){ // right soft key
            handleSoftKey(1);
            return;
        }
        try{
            action = Main.gameCanvas.getGameAction(key);
        }catch (Exception e){
            // fall back to number keys
            if (key == '2') action=Canvas.UP;
            if (key == '4') action=Canvas.LEFT;
            if (key == '6') action=Canvas.RIGHT;
            if (key == '8') action=Canvas.DOWN;
            if (key == '5') action=Canvas.FIRE;
            System.out.println("Menu exception 1"); // not important
        }
        switch(action){
            case Canvas.DOWN:
                // Down moves only if a next item exists: cursor+1 is still on the page, or the
                // cursor is below highScore on the level list. On text pages it starts a held
                // scroll that stopScroll ends.
                if ((screen==MENU || screen==SETTINGS) && cursor+1 < menuItems[menuPage].length || screen==HIGHSCORE && cursor<highScore){
                    scrollDir=1;
                    Main.gameCanvas.repaint();
                }else if ((screen==INSTRUCTIONS || screen==ABOUT) && textScroll<textLines.size()-linesPerPage){
                    scrollSpeed=1;
                }
                break;
            case Canvas.UP:
                if (screen==MENU || screen==SETTINGS || screen==HIGHSCORE){
                    System.out.println(screen+" "+cursor);
                    // On the main menu the cursor cannot rise above the first visible item,
                    // 1-startIndex.
                    if (screen==MENU && cursor>1-startIndex || screen!=MENU && cursor>0){
                        scrollDir=-1;
                        Main.gameCanvas.repaint(); // moving backwards
                    }
                }else if ((screen==INSTRUCTIONS || screen==ABOUT) && textScroll>0){
                    scrollSpeed=-1;
                }
                break;
            case Canvas.FIRE:
                handleSoftKey(1); // more user-friendly
                break;
        }
    }

    /**
     * The canvas calls this on each key release while in the menu, so text scrolling lasts only
     * while a key is held.
     */
    public final void stopScroll()
    {
        scrollSpeed=0;
    }
}
