/*
 * Shows a three-entry carousel for choosing a game style, each entry an image with a description,
 * and opens the matching screen on confirm. Key presses call spinNext or spinPrevious. Each
 * rotates the slot positions one place, reorders drawing, moves the focus and records start and
 * target angles around the carousel center. update then calls updateAnimation each tick until
 * every item settles, and only then accepts input again. paint draws the items back to front by
 * zOrder, so the focused item lands on top, and adds its description.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;
import app.data.MusicPlayer;
import app.ui.GameCanvas;
import app.ui.Navigator;

public class StyleMenu extends BackgroundScreen{
    public static final byte DIR_NONE  = 0;
    public static final byte DIR_FORWARD = 1;
    public static final byte DIR_BACKWARD= 2;
    /**
     * Static, so other classes can read the choice; the constructor resets it to 0 and each spin
     * sets it to focusIndex.
     */
    public static byte selected = 0;
    private byte spinDirection = DIR_NONE;
    private Sprite owner;
    private String[] descriptions;
    private Sprite titleBar;
    private Sprite titleImage;
    private Sprite frameBorder;
    private MenuItem[] styleItems;
    /**
     * Row i is where item i rests; spins move these row references between items.
     */
    private int[][] slotPositions;
    /**
     * Paint order, drawn first to last; starting as [2,1,0] puts item 0, the initial focus, on
     * top.
     */
    private int[] zOrder;
    private int[] currentAngles;
    private int[] targetAngles;
    private boolean[] settled;
    int counter = 0;
    private byte focusIndex;
    private boolean spinning;
    private int centerX = GameCanvas.screenWidth  >> 1;
    /**
     * Carousel center, 20 pixels above the screen center.
     */
    private int centerY = (GameCanvas.screenHeight >> 1) - 20;
    public StyleMenu(Sprite parentScreen){
        owner   = parentScreen;
        enabled     = true;
        selected    = 0;
        focusIndex  = 0;
        titleBar = new Sprite("/img/frame/title0.png");
        titleImage       = new Sprite("/img/frame/gameStyle/title.png");
        frameBorder      = new Sprite("/img/frame/gameStyle/kuang.png");
        descriptions      = new String[]{
                "        故事模式中，您将扮演一位白手起家的大亨。买地皮、造房子、炒股票，一路过关斩将，逐鹿各大城市。",
                "        本模式中将教授您游戏操作技巧和游戏规则，让您更易上手，更直接的享受游戏乐趣。",
                "        原汁原味的地产大亨。选好您的人物，选好您向往发展的城市，然后尽情的买地赚钱吧。"
        };
        slotPositions = new int[][]{
                {100, 140},
                {120, 120},
                {140, 160}
        };
        styleItems = new MenuItem[3];
        for (int i = 0; i < styleItems.length; i++)
            styleItems[i] = new MenuItem(
                    "/img/frame/gameStyle/" + i + ".png",
                    descriptions[i],
                    slotPositions[i][0], slotPositions[i][1],
                    Graphics.HCENTER|Graphics.VCENTER, 10, 242, 20);
        zOrder = new int[styleItems.length];
        for (int i = 0; i < styleItems.length; i++)
            zOrder[i] = styleItems.length - 1 - i;
        targetAngles  = new int[styleItems.length];
        currentAngles = new int[styleItems.length];
        settled       = new boolean[styleItems.length];
    }
    private void spinNext(){
        // Start angles must come from the slots as they are before the rotation below.
        computeStartAngles();
        spinDirection = DIR_BACKWARD;
        enabled = false;
        // From the initial slots, item 2's {140,160} is saved, item 2 takes {120,120}, item 1
        // takes {100,140}, and item 0 wraps to {140,160}. The swaps turn zOrder [2,1,0] into
        // [0,2,1], drawing item 1, the new focus, last.
        int [] saved = slotPositions[styleItems.length-1];
        for (int i = styleItems.length-1; i > 0; i--){
            slotPositions[i] = slotPositions[i-1];
            swapZ(i, i - 1);
        }
        slotPositions[0] = saved;
        focusIndex ++;
        if (focusIndex == styleItems.length) focusIndex = 0 ;
        selected = focusIndex;
        computeTargets();
        spinning = true;
    }
    private boolean allSettled(){
        for (int i = 0; i < settled.length; i++)
            if (!settled[i]) return false;
        return true;
    }
    // XOR swap of two draw-order entries
    private void swapZ(int a, int b){
        // Callers always pass two different indices; with equal indices the entry would become
        // zero.
        zOrder[a] ^= zOrder[b];
        zOrder[b] ^= zOrder[a];
        zOrder[a] ^= zOrder[b];
    }
    public void onKeyPressed(int keyCode) {
        // Input is ignored while a spin animates; update re-enables it once all items settle.
        if (!enabled) return;
        int key = Keys.map(keyCode);
        switch (key) {
            case 10:
            case 17:
                // Entries 0 and 1 both open BoardScreen with false; entry 2 opens LoginScene.
                switch (selected){
                    case 0: Navigator.setRootPage(new BoardScreen(owner, false));break;
                    case 1: Navigator.setRootPage(new BoardScreen(owner, false));break;
                    case 2: Navigator.setRootPage(new LoginScene(owner));break;
                }
                break;
            case 11:
            case 13:
                spinPrevious();
                break;
            case 12:
            case 14:
                spinNext();
                break;
            case 18:
                Navigator.setRootPage(new MainMenuScreen());
                break;
        }
    }
    private void updateAnimation() {
        for (int i = 0; i < styleItems.length; i++) {
            styleItems[i].setPosition(
                    centerX + RandomUtil.offsetX(currentAngles[i], 5),
                    centerY + RandomUtil.offsetY(currentAngles[i], 5),
                    Graphics.HCENTER | Graphics.VCENTER);
            // Within 15 degrees either side counts as arrived, and the item then snaps to its
            // exact slot coordinates.
            if (currentAngles[i] >= targetAngles[i] - 15
                    && currentAngles[i] <= targetAngles[i] + 15) {
                settled[i] = true;
                styleItems[i].setPosition(slotPositions[i][0], slotPositions[i][1]
                        , Graphics.HCENTER | Graphics.VCENTER);
            } else {
                settled[i] = false;
                if (spinDirection == DIR_BACKWARD) {
                    // Backward spins decrease the angle, adding 360 when it drops below 0.
                    currentAngles[i] -= 30;
                    if (currentAngles[i] < 0){
                        currentAngles[i] += 360;
                    }
                }
                else if (spinDirection == DIR_FORWARD){
                    currentAngles[i] += 30;
                    // The test is > 360, so an angle of exactly 360 is kept.
                    if (currentAngles[i] > 360){
                        currentAngles[i] -= 360;
                    }
                }
            }
        }
    }
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        titleBar.drawImageAt(g,10,10,Graphics.TOP|Graphics.LEFT);
        titleImage.drawImageAt(g,22,14,Graphics.TOP|Graphics.LEFT);
        frameBorder.drawImageAt(g,GameCanvas.screenWidth>>1,GameCanvas.screenHeight,Graphics.HCENTER|Graphics.BOTTOM);
        // Resets the clip to a fixed 240x320 area before drawing the items.
        g.setClip(0,0,240,320);
        for (int i = 0; i < styleItems.length; i++)
            styleItems[zOrder[i]].draw(g);
        // Only the focused item's description is drawn, after all images so it sits above them.
        styleItems[focusIndex].drawText(g);
    }
    private void computeTargets() {
        for (int i = 0; i < targetAngles.length; i++)
            targetAngles[i] = RandomUtil.getDirection(centerX, centerY, slotPositions[i][0], slotPositions[i][1]);
    }
    @Override
    public void update(){
        // Clearing the flag first makes each request start the track once, chosen by the saved
        // sound mode.
        if (SoundScreen.musicRequested) {
            SoundScreen.musicRequested = false;
            MusicPlayer.play(SoundScreen.MUSIC_FILES[SoundScreen.savedSoundMode], -1);
        }
        super.update();
        if (spinning){
            updateAnimation();
            if (allSettled()){
                spinning = false;
                enabled  = true;
            }
        }
    }
    private void computeStartAngles() {
        for (int i = 0; i < currentAngles.length; i++)
            currentAngles[i] = RandomUtil.getDirection(centerX, centerY,
                    slotPositions[i][0], slotPositions[i][1]);
    }
    private void spinPrevious(){
        computeStartAngles();
        enabled = false;
        spinDirection = DIR_FORWARD;
        // From the initial slots, item 0's {100,140} is saved, item 0 takes {120,120}, item 1
        // takes {140,160}, and item 2 wraps to {100,140}. zOrder becomes [1,0,2], putting item 2,
        // the new focus, on top.
        int[] saved = slotPositions[0];
        for (int i = 1; i < styleItems.length; i++){
            slotPositions[i-1] = slotPositions[i];
            swapZ(i, i - 1);
        }
        slotPositions[styleItems.length-1] = saved;
        focusIndex --;
        // focusIndex is a signed byte, so decrementing from 0 gives -1, which wraps to 2.
        if (focusIndex < 0) focusIndex = (byte)(styleItems.length-1);
        selected = focusIndex;
        computeTargets();
        spinning = true;
    }

}
