/*
 * Renders a two-player board game on a Canvas and turns raw touches into taps and swipes for a
 * FlockController. The constructor only stores sizes and settings. run(), on this object's own
 * thread, decodes and scales every bitmap, places the 20 pieces and loads the sounds, then sets
 * loaded_, calls flagLoaded, and loops blocking on touchSem_ to hand each finished touch to
 * actionUp. draw() paints either the load screen or the scene onto a caller-supplied Canvas, while
 * the controller drives select, rotate, animateMove, poof, deselect and the turn setters. Separate
 * monitors guard the shared state: drawMutex_ for pieces, selection and highlights,
 * animationMutex_ for the moving, rotating and poofing flags, touchMutex_ for touch coordinates,
 * and setUpScores_ for the score digits.
 */
package com.elvotia.flock.GamePlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.MotionEvent;

import com.elvotia.flock.SupportObjects.GlobalObjects;
import com.elvotia.flock.SupportObjects.LoadScreen;
import com.elvotia.flock.SupportObjects.MyAnimateMove;
import com.elvotia.flock.SupportObjects.MyAnimation;
import com.elvotia.flock.SupportObjects.MyPic;
import com.elvotia.flockfree.R;

import java.util.concurrent.Semaphore;

//    FlockView
//
//    Handles drawing the game, its animations and the touch input.
//    Loads its graphics and processes touches on its own thread
//    and reports taps and swipes to the FlockController.

public class FlockView extends Thread {

    // Truly Global Variables (static)
    public final static int  SELECTED_PIECE = 99, PIECE_INDEX = 88;
    /**
     * Indices 0-9 start owned by player 1 and 10-19 by player 2, since run uses num = i < 10 ? 1 :
     * 2. Indices 6-9 and 16-19 use the rocks and water bitmaps; throughout this class they get the
     * obstacle overlay and are set to player 0 once placed on the board.
     */
    private final static int NUM_PIECES     = 20;

    // From GlobalObjects
    private GlobalObjects go_;
    private int           screenWidth_;             // Width of the screen in pixels
    private int           screenHeight_;            // Height of the screen in pixels
    protected int         pieceWidth_;              // Width of each Piece in Pixels
    /**
     * Kept as a double so the gaps do not round away before getXCoord, getYCoord and setUpPiece
     * multiply them by a cell index; rounding happens only once, on the final sum.
     */
    private double        gridSpace_;               // Number of pixels between game grid cells;

    // Parent objects
    private FlockController controller_;
    private Resources       res_;
    private Context         context_;

    // Runnable flags
    private long    startTime_;
    /**
     * Cleared by onStop; the run loop checks it after every wake-up from touchSem_ and returns
     * when it is false.
     */
    protected Boolean run_      = true;
    private int     fps_        = 0;
    /**
     * False until run has finished loading. While it is false, draw shows the load screen and
     * handleTouch ignores every event, so no touch is processed before pieces_ exists. onStop sets
     * it back to false.
     */
    private boolean loaded_     = false;
    /**
     * Set by onStop. poof, rotate, select, setBuilding, animateMove and setHighlights check it and
     * do nothing once it is true, so they never build animations after the bitmaps are recycled.
     */
    private boolean dying_      = false;
    private boolean verbose_    = false;

    // Grids, Graphics, and Drawable Objects
    private static MyPic           autoSetupPic_;    // Auto setup option picture 
    private Bitmap                 opponentIcon_;
    private Bitmap                 highlight_;
    private Bitmap                 highlightLarger_;
    private Bitmap                 overlay_;
    private Bitmap                 overlayLarger_;
    private Bitmap                 obstacleOverlay_;
    private Bitmap                 obstacleOverlayLarger_;
    private Bitmap                 shadow_;
    private Bitmap                 shadow2_;
    private Bitmap                 playBg_;
    private Bitmap                 winnerText_;
    private Bitmap                 playerIcon_;
    protected static MyPic         grid_;            // Picture of the Game Grid
    /**
     * Indexed [column][row] over the 8x8 board; draw places a highlight at getXCoord(i),
     * getYCoord(j) for every true entry. A null value means nothing is highlighted.
     */
    private boolean[][]            highlights_;      // Booleans that determine which spots are highlighted
    /**
     * Digit pictures for the move counter: index 0 holds the ones digit, 1 the tens, 2 the
     * hundreds and 3 the thousands. Unused places stay null, which both drawScores and
     * updateScores check for.
     */
    private MyPic[]                scorePics_        = new MyPic[4];
    private MyPic                  numMoves_;
    private MyAnimation            tapAnim_;
    
    // Paint objects
    private Paint                  myFontPaint_;

    // Animation
    private Object          drawMutex_        = new Object();
    /**
     * Held while draw reads moving_, rotating_ and poofing_ and the animation objects they refer
     * to, and while those flags are cleared at the end of an animation.
     */
    private Object          animationMutex_   = new Object();
    private MyAnimateMove   pieceAnimMove_;
    private MyAnimation     pieceAnim_;
    private MyAnimation     highlightAnim_;
    private MyAnimation     winnerAnim_;
    private MyAnimation     animateSetup1_;
    private MyAnimation     animateSetup2_;
    private MyAnimation     moveLeft_;
    private MyAnimation     rotateLeft_;
    private MyPic           rotatedPic_;
    private MyPic           movedPic_;
    private MyPic           alertPic_;
    /**
     * When true, draw paints alertPic_ on top of the scene; alert() keeps this flag and the
     * picture in step.
     */
    private boolean         alert_            = false;
    
    // Animation and game state flags
    private boolean         moving_;
    /**
     * Busy flags, each true while its animation runs; isBusy reports whether any of them is true.
     */
    private boolean         poofing_;
    private boolean         rotating_;
    private boolean         building_;
    private boolean         gameOver_;
    private boolean         computerTurn_;
    /**
     * Index into pieces_ of the piece that poof is drawing the cloud over.
     */
    private int             animatingPiece_;

    // This section is for measuring touches
    private int     touchDownX_, touchDownY_; // Down position of touch
    private int     touchUpX_, touchUpY_;     // Up position of a touch
    /**
     * Wall-clock millisecond time of the latched ACTION_DOWN, used by actionUp to time a swipe.
     */
    private long    touchDownTime_;           // Time of ACTION_DOWN to see if even touched
    /**
     * Latches the first ACTION_DOWN; later downs are ignored until actionUp clears it, so a touch
     * that is still being processed cannot have its start point overwritten.
     */
    private boolean downEventRegistered_       = false;
    /**
     * True once a full down-up pair is waiting. The run loop calls actionUp only when this is set,
     * and actionUp clears it at the end.
     */
    private boolean upEventRegistered_         = false;
    /**
     * Guards the touch coordinates and both registered flags between the UI thread in handleTouch
     * and this thread in actionUp.
     */
    private Object  touchMutex_                = new Object();
    /**
     * Guards loader_: draw reads it under this lock, and run recycles it and sets it to null under
     * the same lock, so draw paints either a live loader or plain black.
     */
    private Object  loaderMutex                = new Object();
    /**
     * Held for the whole of draw, so frames never overlap.
     */
    private Object  allDrawMutex_              = new Object();
    /**
     * Held by run for the whole loading phase, from the first bitmap decode until flagLoaded has
     * been called.
     */
    private Object  loadMutex_                 = new Object();

    // Sound bits and pieces
    private SoundPool soundPool_;
    /**
     * Sample IDs returned by SoundPool.load in run and passed to play by animateMove, rotate and
     * poof.
     */
    private int       THUD;
    private int       SWOOSH;
    private int       POOF;
    private LoadScreen loader_;
    
    //booleans
    private boolean computerGame_,learningToPlay_;
    
    //Pic arrays
    protected Piece[] pieces_               = new Piece[NUM_PIECES];
    private MyPic[]   timePics_             = new MyPic[2];
    
    //Sempahores/Thread Mutexes
    private Semaphore touchSem_;
    /**
     * Lock shared by updateScores and drawScores, so a frame never draws digit pictures that are
     * being recycled or moved.
     */
    private Object    setUpScores_      = new Object(); 

    // Game information
    private int       selectedPiece_         = -1;  // PID of selected piece (-1 for none selected)
    /**
     * Enlarged copy of the selected piece, 1.15 times the cell width, made by select. It is drawn
     * in place of the normal piece while selected and is also the hit box for SELECTED_PIECE.
     */
    private MyPic     selectedPiecePic_;            // Image of selected piece so that we can move it freely.
    private boolean   pieceIsSelected_       = false;
    /**
     * Only 1 and 2 are used. In local games, a change of player flips the buttons and the score
     * digits 180 degrees.
     */
    private int       playerTurn_            = 1;   // Player whose turn it is (1 or 2)
    /**
     * The move buttons, the move counter and the score are drawn only once this reaches 40. The
     * shown move count is (numTurns_ - 40) / 2.
     */
    private int       numTurns_              = 0;   // Number of half-turns passed in the game

    /**
     * When true, draw shows the inactive move button instead of the animated one; timeOut resets
     * it for the next turn.
     */
    private boolean   playerHasMoved_        = false;
    private boolean   playerHasRotated_      = false;
    /**
     * Top-left pixel position where draw paints the tap bubble while tapping_ is true.
     */
    int[]             tapLoc_                = new int[2];
    private boolean   tapping_;

    /**
     * Logs only when verbose_ is true; verbose_ is false here, so these calls are silent.
     */
    protected void myPrint( String message){
        if (verbose_)
            Log.v("meh", "FlockView: " + message);
    }
    
    /**
     * preSync, postSync and endSync log the acquiring, acquired and releasing steps around a
     * synchronized block, only when includeMutexMessages_ is true. They do not take or release any
     * lock themselves.
     */
    private void preSync(String name, String location){
        if (includeMutexMessages_)
            Log.v("meh", "Acquiring " + name + " in " + location);
    }
    
    private void postSync(String name, String location){
        if (includeMutexMessages_)
            Log.v("meh", name + " Acquired in " + location);
    }
    
    private void endSync(String name, String location){
        if (includeMutexMessages_)
            Log.v("meh", "Releasing " + name + " in " + location);
    }
    
    /**
     * Switch for the three lock-tracing helpers above; false by default.
     */
    private boolean includeMutexMessages_=false;
    
    private boolean verboseDraw_ = false;
    
    /**
     * Per-frame logging from draw. It prints without the "FlockView:" prefix and only when
     * verboseDraw_ is true; the boolean argument only selects this overload.
     */
    private void myPrint(String message, boolean isAnimation){
        if (verboseDraw_)
            Log.v("meh", message);
        
    }
    
    // Pictures for the Numbers
    private int[] numberResources_ = {
            R.drawable.n0,R.drawable.n1,R.drawable.n2,
            R.drawable.n3,R.drawable.n4,R.drawable.n5,
            R.drawable.n6,R.drawable.n7,R.drawable.n8,
            R.drawable.n9,
    };
    
    // Resource ids of the piece bitmaps
    private int[] pieceBmps_ = {
        R.drawable.sheep01,
        R.drawable.sheep02,
        R.drawable.sheep03,
        R.drawable.sheep04, 
        R.drawable.sheep05,
        R.drawable.sheep06,
        R.drawable.rocks,
        R.drawable.water,
        R.drawable.water,
        R.drawable.rocks,
        R.drawable.wolf01,
        R.drawable.wolf02,
        R.drawable.wolf03,
        R.drawable.wolf04,
        R.drawable.wolf05,
        R.drawable.wolf06,
        R.drawable.rocks,
        R.drawable.water,
        R.drawable.water,
        R.drawable.rocks,};

    
    // Pieces class - Holds some data about a game piece
    public class Piece{

        /**
         * Holds the bitmap, its pixel location and its orientation; setUpPiecePic replaces it
         * whenever the owner changes.
         */
        private MyPic pic_;           // MyPic for this Piece (Picture, location, etc.
        /**
         * 1 or 2 for the owning player. 0 marks an obstacle placed on the board, which draw paints
         * in the first layer without a shadow or overlay.
         */
        private int   player_;        // Player that owns this piece (Sheep, Wolf, Blank)
        /**
         * Quarter turns clockwise, kept in the range 0-3; setUpPiecePic replays this many rotateC
         * calls on a freshly decoded picture.
         */
        private int rotateAmount_ = 0;// number of times to rotate for graphic
        
        // Constructor
        public Piece(int player, MyPic myPic){
            this.player_  = player;
            this.pic_     = myPic;
        }
        
        // Rotate Pieces clockwise
        void rotateC(){
            
            // Increment/Decrement shows how many times piece has rotated clockwise/counter-clockwise
            if (rotateAmount_ < 3)
                rotateAmount_ ++;
            else
                rotateAmount_ = 0;
            // The counter wraps, so four clockwise turns give 1, 2, 3, 0. The picture is turned on
            // every call, so the counter and the bitmap stay in step.
            this.pic_.rotateC();
        }
        
        /**
         * Mirror of rotateC: from 0 the counter goes to 3, so one counterclockwise turn equals
         * three clockwise turns.
         */
        void rotateCC(){
            
            // increment/decrement shows how many times piece has rotated clockwise/counter-clockwise
            if (rotateAmount_ > 0)
                rotateAmount_ --;
            else
                rotateAmount_ = 3;
            this.pic_.rotateCC();
        }

        /**
         * Overloaded pairs share one name: the no-argument forms read a field, and the
         * one-argument forms below set it.
         */
        int player(){ return this.player_;}
        public MyPic myPic(){return this.pic_;}
        int rotateAmount(){return this.rotateAmount_;}
        
        void player(int player){ this.player_  = player;}
        void myPic(MyPic myPic){ this.pic_ = myPic;}
        void rotateAmount(int amount){ this.rotateAmount_ = amount;}
        
        /**
         * 1 becomes 2, and any other value, including the obstacle value 0, becomes 1.
         */
        void switchPlayer(){
            if (this.player_ == 1)
                this.player_ = 2;
            else
                this.player_ = 1;
        }
        
        /**
         * Frees only the bitmap. The Piece stays in pieces_, and draw must not run on it
         * afterwards.
         */
        public void recycle(){
            if (this.pic_ != null)
                this.pic_.recycle();
        }
    }

    //    Constructor
    //    Initializes all the simple values
    //    Bitmaps and sounds are loaded in run
    
    public FlockView( FlockController controller, GlobalObjects go ){
        myPrint("Constructing Draw");
        controller_   = controller;

        screenWidth_    = go.screenWidth_;
        screenHeight_   = go.screenHeight_;
        res_            = go.res_;
        // A computer game is any game that is not hotseat. updateScores and draw use it to decide
        // whether the second player's labels are turned upside down.
        computerGame_   = !go.optionsManager_.hotseatGame();
        learningToPlay_ = go.optionsManager_.learningToPlay();
        context_        = go.context_;
        
        // Eight cells and nine gaps together fill the screen width. For example, with a width of
        // 1080, gridSpace_ is about 9.14 and pieceWidth_ is (1080 - 82.26) / 8, truncated to 124.
        gridSpace_   =  screenWidth_ * 0.00846262341326;
        pieceWidth_  =  (int)((screenWidth_ - 9*gridSpace_)/8);
        // Starts with one permit, so the first acquire in run's loop returns at once. With
        // upEventRegistered_ false, the loop then blocks on its second acquire until handleTouch,
        // registerTouch or onStop releases a permit.
        touchSem_    =  new Semaphore(1);
        // Start of the current one-second window for the frame counter in draw.
        startTime_   =  System.nanoTime();
        // Created here, rather than in run, so draw can show progress as soon as the thread
        // starts; run recycles it after loading.
        loader_      =  new LoadScreen(res_,screenWidth_,screenHeight_);
        go_          =  go;
        
        myFontPaint_ = new Paint();
        myFontPaint_.setColor(Color.WHITE);
        myFontPaint_.setFakeBoldText(true);
        // Text size in raw pixels, used for player names and turn labels in online games.
        myFontPaint_.setTextSize(35);
    }

    //    deselect
    //
    //    sets up a piece on the grid after a move/rotate is complete
    //    also makes sure piece is reverted to its original size
    
    public void deselect(boolean moveOccurred){

        //Acquire DrawMutex
        preSync("drawMutex","deselect");
        // Held so draw never sees a half-updated selection, for example pieceIsSelected_ still
        // true while selectedPiecePic_ is already null.
        synchronized (drawMutex_){
            postSync("drawMutex","deselect");
            myPrint("DESELECTING");
            // Update MyPic to proper size and rotation
            if (moveOccurred){

                //Removing the extra piece size
                int newX = selectedPiecePic_.getX() + (selectedPiecePic_.getWidth()  - pieceWidth_)/2;
                // selectedPiecePic_ is larger than a cell and centered on it, so adding half the
                // size difference gives the cell's top-left corner. With a piece width of 124 and
                // a selected width of 142, the offset is 9, so an enlarged picture at (266, 411)
                // puts the piece at (275, 420).
                int newY = selectedPiecePic_.getY() + (selectedPiecePic_.getHeight() - pieceWidth_)/2;
                pieces_[selectedPiece_].myPic().setLoc(newX,newY);
                // Obstacle indices become player 0 once they have actually been moved, so from
                // then on draw paints them flat in the bottom layer.
                if ((selectedPiece_>=6  && selectedPiece_<10) ||
                    (selectedPiece_>=16 && selectedPiece_<20))
                    pieces_[selectedPiece_].player(0);
                myPrint("Deselecting and Keeping Position at "+newX+", "+newY);
            }
            // With moveOccurred false, the piece keeps its previous pixel location; only the
            // selection state and the highlights are dropped.
            pieceIsSelected_ = false;
            selectedPiece_   = -1;
            selectedPiecePic_ = null;
            highlights_ = null;
            //Release DrawMutex
            endSync("drawMutex","deselect");
        }
    }

    ////////////////////////////////////////////////////////////////
    //    onStop
    //    Recycles all the Bitmaps when activity is destroyed
    ////////////////////////////////////////////////////////////////
    
    public void onStop(){
        // dying_ is set first, so later animation entry points return early instead of decoding
        // new bitmaps.
        dying_ = true;
        myPrint("Destroying FlockView");
        loaded_ = false;
        // run_ must be false before the permit is released; otherwise the woken loop would block
        // again instead of returning.
        run_ = false;
        //Wakes the thread so it can stop running
        touchSem_.release();
        
        //stop animation
        if (rotating_ || poofing_)
            pieceAnim_.stoppit();
        else if (moving_){
                // Only the running animation is stopped: the spin or poof cloud if one of those is
                // active, otherwise the move.
                pieceAnimMove_.stoppit();
        }
        
        //kill all the bitmaps
        if (tapAnim_ !=null)
            tapAnim_.recycle();
        if (moveLeft_ != null)
            moveLeft_.recycle();
        if (rotateLeft_ != null)
            rotateLeft_.recycle();
        if (rotatedPic_ != null)
            rotatedPic_.recycle();
        if (movedPic_ != null)
            movedPic_.recycle();
        if (animateSetup1_ != null)
            animateSetup1_.recycle();
        if (animateSetup2_ != null)
            animateSetup2_.recycle();
        
        if (pieceAnim_ != null )
            pieceAnim_.recycle();
        if (winnerAnim_ != null)
            winnerAnim_.recycle();
        
        if (grid_ != null)
            grid_.recycle();
        if (autoSetupPic_ != null)
            autoSetupPic_.recycle();
        if (selectedPiecePic_ != null)
            selectedPiecePic_.recycle();
        
        if (highlight_!=null)
            highlight_.recycle();
        if (highlightLarger_!=null)
            highlightLarger_.recycle();
        if (overlay_!=null)
            overlay_.recycle();
        if (overlayLarger_!=null)
            overlayLarger_.recycle();
        if (obstacleOverlay_!=null)
            obstacleOverlay_.recycle();
        if (obstacleOverlayLarger_!=null)
            obstacleOverlayLarger_.recycle();
        
        if (shadow_!=null)
            shadow_.recycle();
        if (shadow2_!=null)
            shadow2_.recycle();
        if (playBg_!=null)
            playBg_.recycle();
        if (winnerText_!=null)
            winnerText_.recycle();
        
        if (numMoves_ != null)
            numMoves_.recycle();
        // The SoundPool is released rather than recycled; later play calls rely on soundPool_,
        // which is not set to null here.
        if (soundPool_ != null)
            soundPool_.release();
        
        //kill score and time pics
        if (scorePics_ != null){
            // Each slot is recycled and set to null, so a later updateScores would rebuild all
            // four from scratch.
            for (int i=0;i<4;i++){
                if (scorePics_[i]!= null)
                    scorePics_[i].recycle();
                scorePics_[i] = null;
            }
        }
        if (timePics_ != null){
            for (int i=0;i<2;i++){
                if (timePics_[i] != null)
                    timePics_[i].recycle();
                timePics_[i] = null;
            }
        }
        
        // Frees only the piece bitmaps; the Piece objects themselves stay in pieces_.
        for (int i=0; i<NUM_PIECES; i++){
            if (pieces_[i] != null)
                pieces_[i].recycle();
            }
        
        
        // Fields are set to null after recycling so their null checks skip them if onStop runs
        // again.
        pieceAnimMove_ = null;
        tapAnim_ = null;
        moveLeft_ = null;
        rotateLeft_ = null;
        rotatedPic_ = null;
        movedPic_ = null;
        animateSetup1_ = null;
        animateSetup2_ = null;
        pieceAnim_ = null;
        winnerAnim_ = null;
        grid_ = null;
        autoSetupPic_ = null;
        selectedPiecePic_ = null;
        highlight_ = null;
        highlightLarger_ = null;
        overlay_ = null;
        overlayLarger_ = null;
        obstacleOverlay_ = null;
        obstacleOverlayLarger_ = null;
        shadow_ = null;
        shadow2_ = null;
        playBg_ = null;
        winnerText_ = null;
        numMoves_ = null;

        myPrint("FlockView Destroyed");
    }

    //    Draw
    //
    //    Draws the loading screen or the whole game scene
    //    Also logs the fps

    public void draw(Canvas canvas){

        // The frame counter and everything below run under this lock, so two callers cannot draw
        // at the same time.
        synchronized (allDrawMutex_){
            
        //print fps
        fps_++;
        long currTime = System.nanoTime();
        // 1,000,000,000 ns is one second. At that boundary the count is logged and reset, so the
        // logged number is frames per second.
        if (currTime - startTime_ > 1000000000){
            myPrint("****************** "+fps_+" fps",true);
            startTime_ = currTime;
            fps_ = 0;
            
        }
        
        //Still loading: draw the loading screen
        if (!loaded_){
            
            // run sets loader_ to null under this same lock, so a frame that comes between loaded_
            // turning true and the drop of the loader falls back to a black screen.
            synchronized (loaderMutex){
                if (loader_ != null){
                    loader_.draw(canvas);
                    
                    //draw player names if necessary
                    if (go_.optionsManager_.getGameStyle()==OptionsManager.GameStyles.ONLINE){

                        if (go_.getOpponentBmp()!=null)
                            canvas.drawBitmap(
                                go_.getOpponentBmp(), 
                                (screenWidth_ - go_.getOpponentBmp().getWidth())/2, 
                                20, null);
                        canvas.drawText(go_.getPlayerName()+" Vs. "+go_.getOpponentName(),
                                10,screenHeight_*3/4,myFontPaint_);
                    }
                    
                }
                else
                    canvas.drawColor(Color.BLACK);
            }
                
        }

        // Otherwise, draw the whole scene
        else{

            //Bg and grid
            myPrint("Drawing Background Items",true);
            // Layer order matters: background first, then the grid, buttons, pieces, selection,
            // and overlays last, so later bitmaps cover earlier ones.
            canvas.drawBitmap(playBg_,0, 0, null);
            // The move and rotate buttons that follow the grid are drawn only from 40 half-turns
            // on, never after game over, during the computer's turn or while building, and online
            // only on the local player's turn. Each button switches to its inactive picture once
            // that action has been used this turn.
            canvas.drawBitmap(grid_.pic(), grid_.getX(), grid_.getY(), null);

            //Buttons
            if (numTurns_ >= 40 &&
                    !gameOver_ && !computerTurn_ && !building_
                    && (go_.optionsManager_.getGameStyle()!=OptionsManager.GameStyles.ONLINE
                    || playerTurn_==go_.optionsManager_.playerNum())){

                //Move Option
                if (!playerHasMoved_)
                    canvas.drawBitmap(
                            moveLeft_.getPic()                ,
                            moveLeft_.getX()                , 
                            moveLeft_.getY(), null);
                else
                    canvas.drawBitmap(
                            movedPic_.pic()            ,
                            movedPic_.getX()           , 
                            movedPic_.getY(), null);

                //Rotate Option
                if (!playerHasRotated_)
                    canvas.drawBitmap(
                            rotateLeft_.getPic() , 
                            rotateLeft_.getX()                , 
                            rotateLeft_.getY(), null);
                
                else
                    canvas.drawBitmap(
                            rotatedPic_.pic(),
                            rotatedPic_.getX(),
                            rotatedPic_.getY(),
                            null
                            );

            }

            // Draw pieces not in play
            preSync("DrawMutex","draw");
            // Everything from here to the end of the frame is drawn under drawMutex_, so pieces,
            // selection, highlights and the buttons cannot change halfway through a frame.
            synchronized(drawMutex_){
                int i;
                // Player-0 pieces are drawn first, so every other layer lies on top of them.
                for ( i =0 ; i < NUM_PIECES ; i++)
                    if (pieces_[i].player() == 0)
                        canvas.drawBitmap(pieces_[i].myPic().pic(), 
                                pieces_[i].myPic().getX(), 
                                pieces_[i].myPic().getY(), null);
                postSync("DrawMutex","draw");

                //Shadows
                myPrint("Drawing Shadows",true);
                // shadow_ is 1.2 times the piece width, and it is shifted left by the size
                // difference so its right edge lines up with the piece. With a width of 124, the
                // shadow is 148 pixels wide and starts 24 pixels to the left.
                for ( i = 0; i < NUM_PIECES; i++){
                    if (i == selectedPiece_ || pieces_[i].player() == 0)
                        continue;

                    // Add one square shadows
                    int shadowX = pieces_[i].myPic().getX();
                    shadowX -= (shadow_.getWidth() - pieces_[i].myPic().getWidth());
                    canvas.drawBitmap(shadow_, shadowX, pieces_[i].myPic().getY(), null);
                }

                // Draw pieces
                myPrint("Drawing Pieces",true);
                // The selected piece is skipped because its enlarged copy is drawn later, and
                // player-0 pieces are skipped because they were already drawn above.
                for ( i = 0 ; i < NUM_PIECES; i++){
                    // Don't draw selected Piece
                    if (i == selectedPiece_ || pieces_[i].player()==0)
                        continue;

                    // Select the piece and overlay, then draw it. 
                    int x = pieces_[i].myPic().getX();
                    int y = pieces_[i].myPic().getY();
                    // Obstacles get their overlay underneath the bitmap; all other pieces get it
                    // on top.
                    if (( i >= 6  && i < 10)||(i >= 16 && i <20)){
                        canvas.drawBitmap(obstacleOverlay_, x, y, null);
                        canvas.drawBitmap(pieces_[i].myPic().pic(), x, y, null);
                    }
                    else{
                        canvas.drawBitmap(pieces_[i].myPic().pic(), x, y, null);
                        canvas.drawBitmap(overlay_, x, y, null);
                    }
                }

                //Draw Shadows and Pieces of a piece being dragged
                if (pieceIsSelected_){

                    //Highlight any valid spaces
                    myPrint("Drawing Highlights",true);
                    // Highlights are skipped while building, and also while highlights_ is null,
                    // which deselect, rotate and clearHighlights set.
                    if (!building_ && highlights_ != null)
                        for (i=0; i<8;i++)
                            for (int j=0;j<8;j++)
                                if (highlights_[i][j]){
                                    // Same cell formula as the piece layout: with a width of 124
                                    // and a gap of 9.14, column 2 is at x = 248 + 27.4, truncated
                                    // to 275.
                                    int x = getXCoord(i);
                                    int y = getYCoord(j);
                                    canvas.drawBitmap(highlightAnim_.getPic(),x,y,null);
                                }

                    //Lock the animation state while drawing the selected piece
                    preSync("AnimationMutex","Draw");
                    // Holding animationMutex_ keeps the flag and the animation it points to
                    // consistent, because the animation methods clear the flags under this lock.
                    synchronized (animationMutex_){
                        postSync("AnimationMutex","Draw");
                        if (moving_){
                            myPrint("Drawing Movement",true);
                            // While moving, the piece is drawn at the interpolated position from
                            // pieceAnimMove_. selectedPiecePic_ already holds the destination,
                            // because animateMove sets it there at the start.
                            int[] pieceLoc = pieceAnimMove_.getPos();
                            // shadow2_ is one cell wide, so this puts the shadow half a cell left
                            // of the piece and half a cell lower.
                            int shadowX = pieceLoc[0] - shadow2_.getWidth()/2;
                            int shadowY = pieceLoc[1] + pieceWidth_/2;
                            canvas.drawBitmap(shadow2_, shadowX, shadowY, null);

                            // Draw selected piece
                            if (selectedPiece_ >= 6 && selectedPiece_ < 10 ||
                                    selectedPiece_ >= 16 && selectedPiece_ < 20){
                                canvas.drawBitmap(obstacleOverlayLarger_,pieceLoc[0],pieceLoc[1],null);
                                canvas.drawBitmap(selectedPiecePic_.pic(),pieceLoc[0],pieceLoc[1],null);
                            }
                            else{
                                canvas.drawBitmap(selectedPiecePic_.pic(),pieceLoc[0],pieceLoc[1],null);
                                canvas.drawBitmap(overlayLarger_,pieceLoc[0],pieceLoc[1],null);
                            }
                        }

                        // Draw spinning if it is rotating
                        else if (rotating_){
                            myPrint("Drawing Rotation",true);
                            // The spin animation is wider than the selected picture, so it is
                            // shifted back by half the difference on each axis to stay centered on
                            // the piece.
                            int x = selectedPiecePic_.getX();
                            x -= (pieceAnim_.getWidth() - selectedPiecePic_.getWidth())/2;
                            int y = selectedPiecePic_.getY();
                            y -= (pieceAnim_.getHeight() - selectedPiecePic_.getHeight())/2;
                            canvas.drawBitmap(pieceAnim_.getPic(), x, y, null);
                        }

                        // Just draw the selected piece
                        else{
                            myPrint("Drawing SelectedPiece",true);
                            int x = selectedPiecePic_.getX();
                            int y = selectedPiecePic_.getY();
                            int shadowX = x - shadow2_.getWidth()/2;
                            int shadowY = y + pieceWidth_/2;
                            canvas.drawBitmap(shadow2_, shadowX, shadowY, null);

                            // Draw selected piece
                            if (selectedPiece_ >= 6 && selectedPiece_ < 10 ||
                                    selectedPiece_ >= 16 && selectedPiece_ < 20){
                                canvas.drawBitmap(obstacleOverlayLarger_,x,y,null);
                                canvas.drawBitmap(selectedPiecePic_.pic(),x,y,null);
                            }
                            else{
                                canvas.drawBitmap(selectedPiecePic_.pic(),x,y,null);
                                canvas.drawBitmap(overlayLarger_,x,y,null);
                            }

                            // Draw the highlight
                            if (!building_ && !computerTurn_)
                                canvas.drawBitmap(highlightLarger_, x, y, null);
                        }
                    }
                }

                // Draw the Setup Option
                if (!(numTurns_ >= 1 || building_ || pieceIsSelected_)){

                    // The auto-setup picture covers the grid only before the first half-turn,
                    // while nothing is being built and no piece is selected.
                    canvas.drawBitmap( autoSetupPic_.pic(), 
                            autoSetupPic_.getX(), 
                            autoSetupPic_.getY(), null);
                    
                }

                //Draw the poof
                preSync("AnimationMutex Again","Draw");
                // A second pass under animationMutex_, so the poof cloud is drawn on top of the
                // selection layer.
                synchronized(animationMutex_){
                    postSync("AnimationMutex Again","Draw");

                    if (poofing_){
                        // The cloud is centered on the piece that changed owner, using
                        // pieceAnim_'s size, which poof built at 1.36 times the piece size.
                        int x = pieces_[animatingPiece_].myPic().getX();
                        x -= (pieceAnim_.getWidth() - 
                                pieces_[animatingPiece_].myPic().getWidth())/2;
                        int y = pieces_[animatingPiece_].myPic().getY();
                        y -= (pieceAnim_.getWidth() - 
                                pieces_[animatingPiece_].myPic().getWidth())/2;
                        canvas.drawBitmap(pieceAnim_.getPic(),x,y,null);
                    }
                    endSync("AnimationMutex Again","Draw");
                }
                
                
                // Draw numMoves and score
                myPrint("Drawing NumMoves Labels",true);
                // The move counter and the score appear together under the same condition as the
                // buttons' turn check.
                if (numTurns_ >= 40 && ! building_){
                    canvas.drawBitmap(numMoves_.pic(), numMoves_.getX(), numMoves_.getY(),null);
                    myPrint("Drawing Score",true);
                    drawScores( canvas );
                }
                
                //draw whose turn it is in multiplayer
                if (go_.optionsManager_.getGameStyle() == OptionsManager.GameStyles.ONLINE && !gameOver_){
                    
                    // On the local player's turn, the label moves right of the icon and is
                    // centered on it when playerIcon_ exists; without an icon, it stays at (10,
                    // 35).
                    if (playerTurn_ == go_.optionsManager_.playerNum()){
                        int xLoc = 10;
                        int yLoc = 35;
                        
                        if (playerIcon_ != null){
                            canvas.drawBitmap(playerIcon_, 5, 5, null);
                            xLoc += playerIcon_.getWidth();
                            yLoc = 20+(playerIcon_.getHeight()/2);
                        }
                        canvas.drawText("Your Turn",xLoc,yLoc,myFontPaint_);
                    }
                    
                    else {
                        int xLoc = 10;
                        int yLoc = 35;
                        
                        // The opponent's icon is created lazily here as well, so it can still
                        // appear even if its bitmap arrived after run had finished.
                        if (opponentIcon_ == null && go_.getOpponentBmp()!=null){
                            opponentIcon_ = Bitmap.createScaledBitmap(
                                    go_.getOpponentBmp(), pieceWidth_, pieceWidth_, false);
                        }
                        
                        if (opponentIcon_ != null){
                            canvas.drawBitmap(opponentIcon_, 5, 5, null);
                            xLoc += opponentIcon_.getWidth();
                            yLoc = 20+(opponentIcon_.getHeight()/2);
                        }
                        
                        canvas.drawText(go_.getOpponentName()+"'s Turn", xLoc , yLoc,myFontPaint_);
                    }
                }

                // Draw winner if there is one
                if (gameOver_){
                    myPrint("Drawing Game Over",true);
                    // winnerText_ is null for a draw, so only the animation is painted, centered
                    // on the screen.
                    if (winnerText_ != null)
                        canvas.drawBitmap(winnerText_,0,(screenHeight_-winnerText_.getHeight())/2,null);
                    canvas.drawBitmap( winnerAnim_.getPic(),
                            (screenWidth_  - winnerAnim_.getWidth())/2,
                            (screenHeight_ - winnerAnim_.getHeight())/2, null );
                }

                // Draw tap bubble if it was tapped
                if (tapping_){
                    myPrint("Drawing Tap",true);
                    // The tap bubble's top-left corner is placed at tapLoc_.
                    canvas.drawBitmap(tapAnim_.getPic(),tapLoc_[0],tapLoc_[1],null);
                }

                // Draw the build animation if the piece is being built
                if (building_){
                    myPrint("Drawing Build",true);
                    // Two build animations: the first is pinned 5 px from the left edge, and the
                    // second is centered on both axes.
                    canvas.drawBitmap(animateSetup1_.getPic(),5,(screenHeight_ - animateSetup1_.getPic().getHeight())/2,null);
                    canvas.drawBitmap(animateSetup2_.getPic(),(screenWidth_ - animateSetup2_.getPic().getWidth())/2,(screenHeight_ - animateSetup2_.getPic().getHeight())/2,null);
                }
                
                //Draw Alert
                if (alert_)
                    canvas.drawBitmap(alertPic_.pic(), alertPic_.getX(), alertPic_.getY(), null);

                // Done DrawMutex
                endSync("DrawMutex","draw");
            }
        }
        }
    }
    
    ////////////////////////////////////////////////
    //Scores
    ///////////////////////////////////////////////
    public void updateScores(){
                
        // Rebuilds the digits under the same lock drawScores uses, so a frame never sees a
        // recycled digit.
        synchronized (setUpScores_){
            myPrint("Updating Score");
            
            // Below 40 half-turns nothing is built, and the old digits stay as they are.
            if (numTurns_ >= 40){
                //get rid of old scorePics
                for (int i=0; i<4; i++){
                    
                    if (scorePics_[i] != null){
                        scorePics_[i].recycle();
                        scorePics_[i] = null;
                    }
                }
                
                //Set real turn
                int realTurn = (numTurns_ - 40)/2;
                
                // Each place value gets a digit picture only if the number reaches it. For
                // numTurns_ 65, realTurn is (65 - 40) / 2 = 12, so slot 0 shows 2, slot 1 shows 1,
                // and slots 2 and 3 stay null.
                scorePics_[0] = new MyPic(
                        BitmapFactory.decodeResource(res_, numberResources_[realTurn%10]));
                scorePics_[1] = (realTurn < 10 ? null : new MyPic(
                        BitmapFactory.decodeResource(res_, numberResources_[realTurn/10%10])));
                scorePics_[2] = (realTurn < 100 ? null : new MyPic(
                        BitmapFactory.decodeResource(res_, numberResources_[realTurn/100%10])));
                scorePics_[3] = (realTurn < 1000 ? null : new MyPic(
                        BitmapFactory.decodeResource(res_, numberResources_[realTurn/1000%10])));
                
                // Starts at 10 and grows by each digit's width plus 2; the label placement below
                // uses this total to center or offset the whole group.
                int horizontalSpacing = 10;
                // Digits are half a cell tall. pieceWidth_ / 2 is integer division, so a width of
                // 124 gives 62.
                float largeHeight = pieceWidth_/2;
                
                //size all the pieces correctly
                for (int i=0; i<4; i++){
                    if (scorePics_[i]!=null){
                        // Keeps each digit's aspect ratio at the new height. A 40x60 digit at a
                        // height of 62 becomes 62 / 60 * 40 = 41.3, truncated to 41 wide.
                        int width = (int)(largeHeight /scorePics_[i].getHeight() * scorePics_[i].getWidth());
                        horizontalSpacing += width + 2;
                        scorePics_[i].resize(width, (int)largeHeight);
                        
                        // Digits are turned upside down only for player 2 in a local game where
                        // both players use the same screen: hotseat, or a computer game in
                        // learning mode, but never online.
                        if (playerTurn_==2 && (!computerGame_||learningToPlay_) && go_.optionsManager_.getGameStyle()!=OptionsManager.GameStyles.ONLINE)
                            scorePics_[i].rotate(180);
                        
                        
                        
                    }
                }
                
                //Player 1, computer or online game: labels along the bottom
                if (playerTurn_ == 1 || (computerGame_&& !learningToPlay_)|| go_.optionsManager_.getGameStyle()==OptionsManager.GameStyles.ONLINE){
                    // numMoves_ is turned back upright only when it was left at 180, because
                    // rotate is relative and turning an upright label would flip it.
                    if (numMoves_.rotateAmount()==180){
                        numMoves_.rotate(180);
                    }
                    // Digits sit 10 px above the bottom edge, and the label sits 12 px above it.
                    int pictureHeight = screenHeight_ - (int)largeHeight - 10;
                    int spacing = 10 + numMoves_.getWidth();
                    // The label and the digit group are centered together across the screen width.
                    numMoves_.setLoc((screenWidth_ - numMoves_.getWidth() - horizontalSpacing)/2, 
                            screenHeight_ - numMoves_.getHeight() - 12);
                    //set scores to the right of the label
                    if (scorePics_[3]!=null){
                        // Digits are laid out from the highest place to the lowest, left to right
                        // after the label, 2 px apart; the ones digit, which always exists, comes
                        // last.
                        scorePics_[3].setLoc(numMoves_.getX() + spacing, pictureHeight);
                        spacing += scorePics_[3].getWidth() + 2;
                    }
                    if (scorePics_[2]!=null){
                        scorePics_[2].setLoc(numMoves_.getX() + spacing, pictureHeight);
                        spacing += scorePics_[2].getWidth() + 2;
                    }
                    if (scorePics_[1]!=null){
                        scorePics_[1].setLoc(numMoves_.getX() + spacing, pictureHeight);
                        spacing += scorePics_[1].getWidth() + 2;
                    }
                        // scorePics_[0] is always set once numTurns_ is 40 or more, so this line
                        // needs no null check.
                        scorePics_[0].setLoc(numMoves_.getX() + spacing, pictureHeight);
                        
                }
                
                //Second player of a local game: labels along the top, upside down
                else {
                    // The upside-down layout sits 10 px from the top, and the digits run leftward
                    // from the label, so they read correctly for a player facing the other way.
                    int pictureHeight = 10;
                    int spacing = 10;
                    if (numMoves_.rotateAmount()==0){
                        numMoves_.rotate(180);
                    }
                    // Same centering as the bottom layout, shifted right by the digit group's
                    // width so the digits fit on its left.
                    numMoves_.setLoc((screenWidth_ - numMoves_.getWidth() - horizontalSpacing)/2 + horizontalSpacing, pictureHeight );
                    
                    //time and score of opponent are reversed
                    if (scorePics_[3]!=null){
                        // Moving leftward, the thousands digit is placed closest to the label and
                        // the ones digit farthest, which reads left to right once the screen is
                        // turned around.
                        spacing += scorePics_[3].getWidth();
                        scorePics_[3].setLoc(numMoves_.getX() - spacing, pictureHeight );
                    }
                    if (scorePics_[2]!=null){
                        spacing += scorePics_[2].getWidth() + 2;
                        scorePics_[2].setLoc(numMoves_.getX() - spacing, pictureHeight);
                    }
                    
                    if (scorePics_[1]!=null){
                        spacing += scorePics_[1].getWidth() + 2;
                        scorePics_[1].setLoc(numMoves_.getX() - spacing, pictureHeight);
                    }
                    
                    // The ones digit always exists and ends the group at the far left.
                    spacing = spacing + scorePics_[0].getWidth() + 2;
                    scorePics_[0].setLoc(numMoves_.getX()-spacing, pictureHeight);
                }
            }
        }
    }
    
    /**
     * Draws only non-null digits, under the same lock updateScores rebuilds them with.
     */
    public void drawScores(Canvas can){
        
        synchronized (setUpScores_){
            if (numTurns_ >= 40 ){
                
                for (int i=0; i<4; i++)
                    if (scorePics_[i]!=null)
                        can.drawBitmap(scorePics_[i].pic(), scorePics_[i].getX(), scorePics_[i].getY(), null);
            }
        }
    }
    
    //////////////////////////////////////////////////////
    // GameOver
    //////////////////////////////////////////////////////
    
    public void gameOver(int whoWon){
        
        // Define order of animations
        int[] winnerImageSequence = new int[12];
        // Index 0 keeps its default 0, so the sequence runs through frames 0-6 and back to 1, a
        // ping-pong over the seven winner images.
        winnerImageSequence[ 1] = 1; winnerImageSequence[ 2] = 2;
        winnerImageSequence[ 3] = 3; winnerImageSequence[ 4] = 4;
        winnerImageSequence[ 5] = 5; winnerImageSequence[ 6] = 6;
        winnerImageSequence[ 7] = 5; winnerImageSequence[ 8] = 4;
        winnerImageSequence[ 9] = 3; winnerImageSequence[10] = 2;
        winnerImageSequence[11] = 1;
        // temp holds the unscaled text bitmap, so it can be freed once the scaled copy exists.
        Bitmap temp;
        if (whoWon == 1){

            // Defines order of images
            int[] images = {R.drawable.win_sheep_1,
                            R.drawable.win_sheep_2,
                            R.drawable.win_sheep_3,
                            R.drawable.win_sheep_4,
                            R.drawable.win_sheep_5,
                            R.drawable.win_sheep_6,
                            R.drawable.win_sheep_7,};

            // Setup animation
            winnerAnim_ = new MyAnimation( res_, images, winnerImageSequence, 33,
                    (int)(screenWidth_ * 0.678), -1 );
            
            //set winner text
            temp = BitmapFactory.decodeResource(res_, R.drawable.win_sheep_text);
            // Scales the text to the full screen width while keeping its aspect ratio. A 540x100
            // source on a 1080-wide screen becomes 1080x200.
            winnerText_ = Bitmap.createScaledBitmap(temp, screenWidth_,(int)((float)temp.getHeight()*screenWidth_/temp.getWidth()),true);
        }
        else if (whoWon == 2){
            
            // Defines order of images
            int[] images = {R.drawable.win_wolves_1,
                            R.drawable.win_wolves_2,
                            R.drawable.win_wolves_3,
                            R.drawable.win_wolves_4,
                            R.drawable.win_wolves_5,
                            R.drawable.win_wolves_6,
                            R.drawable.win_wolves_7,};

            // Setup and start the animation
            winnerAnim_ = new MyAnimation( res_, images, winnerImageSequence, 33,
                    (int)(screenWidth_ * 0.528), -1 );
            temp = BitmapFactory.decodeResource(res_, R.drawable.win_wolves_text);
            winnerText_ = Bitmap.createScaledBitmap(temp, screenWidth_,(int)((float)temp.getHeight()*screenWidth_/temp.getWidth()),true);
        }
        else{
            int[] images = {R.drawable.flock_draw};
            // For a draw, a one-element order array holds 0, so the single draw image is shown on
            // its own.
            winnerAnim_ = new MyAnimation( res_, images, new int[1], 33,
                    (int)(screenWidth_ * 0.528), -1 );
            winnerText_ = null;
            temp = null;
        }
        // createScaledBitmap can return its source when the size already matches, so the source is
        // freed only if it is a different object. For a draw, both values are null and nothing is
        // freed.
        if (temp != winnerText_)
            temp.recycle();
        // Set last, so draw does not show game over before winnerAnim_ exists.
        gameOver_ = true;

    }

    //  getXCoord and getYCoord
    //
    //  Gets the x and y Pixel coordinates respectively given
    //  an int corresponding to a piece (either x or y coordinate)
    
    private int getXCoord(int index){
        // Column index to pixel x: index cells plus index + 1 gaps, truncated. Index 0 gives just
        // one gap, about 9 px.
        return (int)(pieceWidth_ * index + (index + 1) * gridSpace_);
    }
    private int getYCoord(int index){
        // Same as getXCoord, offset by the grid's top edge, since the grid is centered vertically.
        return (int)(grid_.getY() + (pieceWidth_ * index + (index + 1) * gridSpace_));
    }
    // getObjectAt
    //
    // Figures out what I touched on the screen
    // Return value is array[2]
    //
    // return[0] is the piece index or the column of the touched square
    // return[1] is PIECE_INDEX, SELECTED_PIECE or the row of the touched square
    // Both are -1 if nothing was touched
    
    public int[] getObjectAt(int x, int y){

        // Checks run in priority order: the selected piece returns at once, then every piece is
        // scanned, and then the grid band can override a piece hit.
        myPrint("Touched at "+x+", "+y);
        myPrint("Grid is at "+grid_.getY()+" with Height "+grid_.getHeight());
        // -1, -1 marks a touch that hit nothing; actionUp uses it to tell taps from empty touches.
        int[] returnObj = { -1 , -1 };
        
        if (pieceIsSelected_ && 
                x > selectedPiecePic_.getX() && 
                x < selectedPiecePic_.getX() + selectedPiecePic_.getWidth() &&
                y > selectedPiecePic_.getY() &&
                y < selectedPiecePic_.getY() + selectedPiecePic_.getHeight()){
            
                // actionUp matches SELECTED_PIECE. The early return keeps the selected piece ahead
                // of both the piece scan and the grid.
                returnObj[0] = SELECTED_PIECE;
                returnObj[1] = SELECTED_PIECE;
                return returnObj;
        }

        // Check if any piece not selected was selected
        for ( int i = 19; i >= 0; i--){
            // The scan runs from 19 down to 0 without breaking, so when pieces overlap, the lowest
            // index that is hit is the one kept.
            int xPic = pieces_[i].myPic().getX();
            int yPic = pieces_[i].myPic().getY();
            if ( x > xPic && x < pieceWidth_ + xPic &&
                 y > yPic && y < pieceWidth_ + yPic){
                // Piece hits use a square box of pieceWidth_, with strict inequalities, so a touch
                // exactly on the edge does not count.
                returnObj[0] = i;
                returnObj[1] = PIECE_INDEX;
            }
        }

        // Check if the grid was selected
        if (y > grid_.getY() && y < grid_.getY()+grid_.getHeight()){
            // A touch inside the grid's vertical band replaces any piece hit with a board cell, so
            // pieces on the board are reported by their cell, not by their index.
            myPrint("GameBoard Section Touched");
            // Columns are found by eighths of the screen width. With a width of 1080, each column
            // is 135 px, so x = 600 gives column 4.
            returnObj[0] = (int)(x/(screenWidth_/8.0));
            // Rows use integer eighths of the grid height. With a height of 1080, each row is 135
            // px, so 300 px below the grid's top gives row 2.
            returnObj[1] = (y - grid_.getY())/(grid_.getHeight()/8);
        }

        return returnObj;
    }

    //  poof()
    //
    //  switches the owner of the provided piece and plays a poof animation over it
    public void poof(int piece){
        
        // Builds a five-frame cloud at 1.36 times the piece size, switches the piece's owner and
        // its picture under drawMutex_, plays the sound, and then waits on swooshWait before
        // clearing poofing_.
        if (!dying_){
            int[] images = { R.drawable.poof1, R.drawable.poof2,
                             R.drawable.poof3, R.drawable.poof4, R.drawable.poof5
                           };
            // Order of poof images
            int[] swooshOrder   = new int[5];
            // Index 0 keeps its default, so the cloud plays frames 0 to 4 once, in order.
            swooshOrder[1] = 1;
            swooshOrder[2] = 2;
            swooshOrder[3] = 3;
            swooshOrder[4] = 4;
            
            //make some images
            Bitmap[] imageArray = new Bitmap[5];
            // The cloud is 1.36 times the height of piece 0, which works because all pieces are
            // square at pieceWidth_.
            int width = (int)(pieces_[0].myPic().getHeight() * 1.36);
            for (int i=0; i<5; i++){
                Bitmap temp = BitmapFactory.decodeResource(res_, images[i]);
                imageArray[i] = Bitmap.createScaledBitmap(temp, (int)(pieces_[0].myPic().getHeight() * 1.36), 
                        (int)((float)temp.getHeight()*width/temp.getWidth()), true);
            }
            
            // Create semaphore to wait for animation
            Semaphore swooshWait = new Semaphore(1);

            // Setup and start the animation
            pieceAnim_ = new MyAnimation( res_, images, swooshOrder, 83,
                    0,(int)( pieces_[0].myPic().getWidth() * 1.36 ), 1, swooshWait );
            // Must be set before poofing_ turns true, because draw uses this index to center the
            // cloud.
            animatingPiece_ = piece;
            
            preSync("DrawMutex","Poof");
            synchronized(drawMutex_){
                
                postSync("DrawMutex","Poof");
                // The owner changes first because setUpPiecePic picks the new bitmap from the
                // current owner.
                pieces_[animatingPiece_].switchPlayer();
                setUpPiecePic(animatingPiece_);
                soundPool_.play(POOF, 1, 1, 0, 0, 1);
                myPrint("Poof");
                // Set under drawMutex_, so the piece's new picture and the cloud appear in the
                // same frame.
                poofing_ = true;
                endSync("DrawMutex","Poof");
            }
            // Wait for animation to finish
            try { swooshWait.acquire(); }
            catch (InterruptedException e) { myPrint("Issue with acquiring Semaphore in poofing");
            e.printStackTrace();}
            
            
            // After the wait on swooshWait, which the animation holds, poofing_ is cleared under
            // animationMutex_, the lock draw holds while it reads the flag.
            preSync("AnimationMutex","Poof");
            synchronized (animationMutex_){
                
                postSync("AnimationMutex","Poof");
                poofing_ = false;
                endSync("AnimationMutex","Poof");
            }
            
            // The permit is handed back, leaving the semaphore as it was created.
            swooshWait.release();

            // So it doesn't try to draw an empty animation.
            pieceAnim_ = null;
        }
    }
    
    /**
     * Picks the bitmap from the current owner: a sheep index below 10 owned by player 2 uses the
     * wolf entry 10 higher, and a wolf index owned by player 1 uses the entry 10 lower. For
     * example, index 3 owned by player 2 loads pieceBmps_[13].
     */
    private void setUpPiecePic(int index){
    
        int pieceIndex = index;
        int x = pieces_[index].myPic().getX();
        int y = pieces_[index].myPic().getY();
       
        //repair piece stuff
        if (index<10 && pieces_[index].player() == 2)   // Sheep piece now belongs to the wolves
            pieceIndex += 10;
        else if (index >=10 && pieces_[index].player() == 1)    // Wolf piece now belongs to the sheep
            pieceIndex -= 10;
        // An index already matching its side, or owned by player 0, keeps its own bitmap.
        myPrint("Player "+pieces_[index].player()+" animatingPiece "+animatingPiece_+"picIndex "+ pieceIndex);
        
        // The piece keeps its pixel location. Only the picture is replaced and resized to the cell
        // width, and the old one is freed once no frame is drawing it.
        MyPic oldPic = pieces_[index].myPic();
        // The piece keeps its pixel location; only the picture is replaced.
        pieces_[index].myPic( new MyPic(
                BitmapFactory.decodeResource(res_, pieceBmps_[pieceIndex])));
        // Java monitors are reentrant, so this also works when poof calls it while already holding
        // drawMutex_.
        synchronized (drawMutex_){
            oldPic.recycle();
        }
        // The new picture is resized to the cell before its old position is restored.
        pieces_[index].myPic().resize(pieceWidth_,pieceWidth_);
        
        pieces_[index].myPic().setLoc(x, y);
        // Replays rotateAmount clockwise turns on the new picture, so it matches the piece's
        // stored orientation. For example, 3 means three quarter turns.
        for (int j=0; j<pieces_[index].rotateAmount();j++){
            pieces_[index].myPic().rotateC();
        }    }

    //    rotate
    //
    //    Rotates a piece clockwise or counter-clockwise
    //    based on the directionToRotate parameter (true: clockwise, false: counter-clockwise)
    //
    //    Piece rotates internally and graphically accordingly
    
    public void rotate(int pid, boolean directionToRotate){
        // The two-argument form always animates.
        if (!dying_){
            rotate(pid, directionToRotate, true);
            
        }
    }
    
    /**
     * With animate false, the piece turns at once, with no frames, sound, waiting or busy flag;
     * timeOut uses this to undo turns.
     */
    public void rotate( int pid, boolean directionToRotate, boolean animate){
        
        if (!dying_){
            // Create semaphore to wait for animation
            Semaphore swooshWait = new Semaphore(1);


            // The semaphore is created for both paths but is waited on only when animating.
            if (animate){
                // Defines the images that make the swoosh
                int[] images;
                
                // Player 1 uses the sheep spin frames and any other owner uses the wolf frames. A
                // counterclockwise turn plays the same four frames in reverse order.
                if (pieces_[pid].player()==1){
                    if (directionToRotate)
                        images = new int[]{
                                    R.drawable.sheep_spin1,
                                    R.drawable.sheep_spin2,
                                    R.drawable.sheep_spin3,
                                    R.drawable.sheep_spin4};
                    else{
                        images = new int[]{
                                    R.drawable.sheep_spin4,
                                    R.drawable.sheep_spin3,
                                    R.drawable.sheep_spin2,
                                    R.drawable.sheep_spin1};

                    }
                    
                }
                else {
                    if (directionToRotate)
                        images = new int[]{
                                    R.drawable.wolf_spin1,
                                    R.drawable.wolf_spin2,
                                    R.drawable.wolf_spin3,
                                    R.drawable.wolf_spin4};
                    else{
                        images = new int[]{
                                    R.drawable.wolf_spin4,
                                    R.drawable.wolf_spin3,
                                    R.drawable.wolf_spin2,
                                    R.drawable.wolf_spin1};

                    }
                }

                // Swoosh order
                int[] swooshOrder = new int[4];
                // Index 0 keeps its default, so the spin plays frames 0-3 once.
                swooshOrder[1] = 1; swooshOrder[2] = 2; swooshOrder[3] = 3;

                // Start the swoosh animation
                pieceAnim_ = new MyAnimation( res_, images, swooshOrder, 33,
                        0, (int)( pieceWidth_ * 1.59 ), 2, swooshWait );
            
            }
            

            preSync("DrawMutex","Rotate");
            // The orientation of the piece and of its enlarged copy changes under drawMutex_, so
            // draw never paints one turned and the other not.
            synchronized (drawMutex_){
                postSync("DrawMutex","Rotate");

                // Updating piece orientation internally
                if(directionToRotate){
                    // The turn is applied to selectedPiece_ and its enlarged picture; pid only
                    // chooses which spin frames play.
                    pieces_[selectedPiece_].rotateC();
                    selectedPiecePic_.rotateC();
                }
                else{
                    pieces_[selectedPiece_].rotateCC();
                    selectedPiecePic_.rotateCC();
                }
                
                if (animate){
                    soundPool_.play(SWOOSH, 1, 1, 0, 0, 1);
                    myPrint("Swoosh");
                    // rotating_ is set only for animated turns, under the same lock as the
                    // orientation change, so draw switches to the spin frames right away.
                    rotating_ = true;
                }

                // Highlights are dropped because the valid target cells can change with the
                // orientation.
                highlights_ = null;
                
                //Release DrawMutex
                endSync("DrawMutex","Rotate");
            }
            // This waits on swooshWait, which the spin animation holds, then clears rotating_
            // under animationMutex_ and drops pieceAnim_.
            if (animate){
                
                // Wait for animation to finish
                try { swooshWait.acquire(); }
                catch (InterruptedException e) { myPrint("Issue with acquiring Semaphore in rotation");}
                
                preSync("AnimationMutex","Rotate");
                synchronized (animationMutex_){
                    postSync("AnimatingMutex","Rotate");
                    // Cleared under animationMutex_, so draw never reads rotating_ as true after
                    // pieceAnim_ has been set to null below.
                    rotating_ = false;
                    endSync("AnimatingMutex","Rotate");
                }
                
                swooshWait.release();

                // So it doesn't try to draw an empty animation
                pieceAnim_ = null;
            }
        }

    }

    @Override
    public void run(){

        // The whole loading phase runs under loadMutex_, and loaded_ is set only at its end, so
        // draw and handleTouch see no half-built scene.
        synchronized (loadMutex_){        
        myPrint("Running Draw run()");

        //Set the Background
        myPrint("ScreenWidth = "+screenWidth_);
        // The background is stretched to the full screen, ignoring aspect ratio because filtering
        // is off.
        Bitmap temp = BitmapFactory.decodeResource(res_, R.drawable.field);
        playBg_ = Bitmap.createScaledBitmap(temp, screenWidth_, screenHeight_, false);
        
        // createScaledBitmap may return its source when the size matches, so the source is freed
        // only when a new bitmap was made. The same check follows every decode-and-scale below.
        if (temp != playBg_)
            temp.recycle();
        
        //Option buttons
        //rotate option
        int[] rotateImages = new int[]{
                R.drawable.rotate01,
                R.drawable.rotate02,
                R.drawable.rotate03};
        int[] moveImages = new int[]{
                R.drawable.move01,
                R.drawable.move02,
                R.drawable.move03,};
        // Index 0 keeps its default, so both button animations cycle frames 0, 1, 2.
        int[] imageList = new int[3];
        imageList[1] = 1; imageList[2] = 2;
        // The rotate button is 0.33 of the screen width and the move button 0.26; their inactive
        // pictures below get the same widths, so setPlayer can give both the same location.
        rotateLeft_ = new MyAnimation(res_,rotateImages,imageList,150,(int)(screenWidth_*0.33),-1);
        
        
        //move option
        moveLeft_ = new MyAnimation(res_,moveImages,imageList,150,(int)(screenWidth_*0.26),-1);
        
        temp = BitmapFactory.decodeResource(res_, R.drawable.rotate_inactive);
        rotatedPic_ = new MyPic(temp);
        rotatedPic_.resize((int)(screenWidth_*0.33));
        
        temp = BitmapFactory.decodeResource(res_, R.drawable.move_inactive);
        movedPic_ = new MyPic(temp);
        movedPic_.resize((int)(screenWidth_*0.26));
        
        
        //Decode Player/Opponent Bitmaps if Online Game
        if (go_.optionsManager_.getGameStyle()==OptionsManager.GameStyles.ONLINE){
            
            // Online player pictures are scaled to one cell, for the turn label in draw.
            if (go_.getPlayerBmp()!=null)
                playerIcon_ = Bitmap.createScaledBitmap(go_.getPlayerBmp(),pieceWidth_,pieceWidth_, false);
            
            if (go_.getOpponentBmp()!=null)
                opponentIcon_ = Bitmap.createScaledBitmap(go_.getOpponentBmp(),pieceWidth_,pieceWidth_, false);
        }
        
        //Set up the Highlight's bitmaps and animation
        loader_.setPercentDone(10);
        temp = BitmapFactory.decodeResource(res_, R.drawable.highlight);
        highlight_ = Bitmap.createScaledBitmap(temp,pieceWidth_,pieceWidth_,true);
        if (temp != highlight_)
            temp.recycle();
        
        temp = BitmapFactory.decodeResource(res_, R.drawable.overlay);
        overlay_ = Bitmap.createScaledBitmap(temp,pieceWidth_,pieceWidth_,true);
        if (temp != overlay_)
            temp.recycle();

        // Scaled from overlay_ by 1.15, the same factor select uses for the enlarged piece, so the
        // overlay fits the selected picture.
        overlayLarger_ = Bitmap.createScaledBitmap(overlay_,(int)(pieceWidth_ * 1.15),(int)(pieceWidth_ *1.15), true);
        
        temp = BitmapFactory.decodeResource(res_, R.drawable.obstacle_overlay);
        obstacleOverlay_ = Bitmap.createScaledBitmap(temp,pieceWidth_,pieceWidth_,true);
        if (temp != obstacleOverlay_)
            temp.recycle();

        obstacleOverlayLarger_ = 
            Bitmap.createScaledBitmap(obstacleOverlay_,
                    (int)(pieceWidth_ * 1.15),
                    (int)(pieceWidth_ * 1.15), true);

        loader_.setPercentDone(20);
        temp = BitmapFactory.decodeResource(res_, R.drawable.shadow );
        // Integer arithmetic: a width of 124 gives a shadow of 124 * 12 / 10 = 148 by 124 * 13 /
        // 10 = 161.
        shadow_ = Bitmap.createScaledBitmap( temp, pieceWidth_ * 12/10, pieceWidth_ * 13/10, true);
        if (temp != shadow_)
            temp.recycle();
        
        temp = BitmapFactory.decodeResource(res_, R.drawable.shadow2 );
        shadow2_ = Bitmap.createScaledBitmap( temp, pieceWidth_, pieceWidth_, true);
        if (temp != shadow2_)
            temp.recycle();

        highlightLarger_ = Bitmap.createScaledBitmap(
                highlight_,(int)(pieceWidth_ * 1.15),
                (int)(pieceWidth_ * 1.15), true);

        // Game grid, centered vertically
        Bitmap tempGrid = BitmapFactory.decodeResource(res_, R.drawable.grid );
        // The grid is a square the width of the screen, centered vertically. On a 1080x1920
        // screen, it sits at y = 420.
        grid_ =  new MyPic( tempGrid );
        grid_.resize( screenWidth_, screenWidth_);
        grid_.setLoc( 0, (screenHeight_ - screenWidth_)/2 );
        loader_.setPercentDone(30);
        
        // Create the autoPlace Piece and its pic
        temp = BitmapFactory.decodeResource(res_, R.drawable.autoplace);
        // The auto-setup picture is inset 2 px on every side of the grid.
        autoSetupPic_ = new MyPic( temp );
        autoSetupPic_.resize( screenWidth_ - 4, screenWidth_ - 4 );
        autoSetupPic_.setLoc( grid_.getX() + 2 , grid_.getY() + 2 );
        loader_.setPercentDone(40);
        
        //Make the numMoves_
        temp = BitmapFactory.decodeResource(res_, R.drawable.nummoves);
        numMoves_ = new MyPic(temp);
        // The move-counter label is 0.33 of the screen width; updateScores positions it.
        numMoves_.resize((int)(screenWidth_*0.33));

        //Create the actual pieces
        loader_.setPercentDone(50);
        // Progress runs from 50 to 69 across the 20 pieces.
        for (int i=0; i < NUM_PIECES; i++){
            loader_.setPercentDone(50 + i);
            // Ownership follows the index halves; setUpPiece or poof can change it later.
            int num = (i < 10 ? 1 : 2);
            
            temp                 = BitmapFactory.decodeResource(res_, pieceBmps_[i]);
            MyPic pic                = new MyPic( temp );
            pieces_[i]          = new Piece(num,pic);
            pieces_[i].myPic().resize(pieceWidth_,pieceWidth_);
            
            // Calculate position of pic in start of game
            int startX, startY;
            // Pieces 0-5 sit in a row 5 px below the grid. With a width of 1080 and a piece width
            // of 124, piece 2 sits at x = 135 + 248 + 6 = 389.
            if ( i < 6 ){
                startX = screenWidth_/8 + pieceWidth_ * i + (i+1) * 2;
                startY = grid_.getY() + grid_.getHeight() + 5;
            }
            else if ( i >= 6 && i < 10){
                // Pieces 6-9 sit below pieces 1-4, in a second row; startY is clamped so at least
                // half of each piece stays on screen.
                startX = pieces_[i - 5].myPic().getX();
                startY = pieces_[i - 5].myPic().getY() + pieces_[i - 5].myPic().getHeight() + 5;
                if (startY + pieces_[i-5].myPic().getHeight()/2 > screenHeight_ )
                    startY = screenHeight_ - pieces_[i-5].myPic().getHeight()/2;
            }
            else if ( i >= 10 && i < 16){
                // Pieces 10-15 form the same kind of row, 5 px above the grid.
                startX = screenWidth_/8 + (i - 10) * pieceWidth_ + (i - 10 + 1) * 2;
                startY = grid_.getY() - pieceWidth_ - 5;
            }
            else{
                // Pieces 16-19 sit above pieces 11-14; startY may go up to half a cell off the top
                // of the screen, but no further.
                startX = pieces_[i - 5].myPic().getX();
                startY = pieces_[i - 5].myPic().getY() - pieces_[i - 5].myPic().getHeight() - 5;
                if (startY < 0 - pieceWidth_/2)
                    startY = 0 - pieceWidth_/2;
            }

            // Sets the Locations initially in game
            pieces_[i].myPic().setLoc(startX,startY);
        }
        loader_.setPercentDone(80);

        //Set up the setup animation
       int[] setup1 = new int[] {
               R.drawable.build_poof1,
               R.drawable.build_poof2,
               R.drawable.build_poof3,
               R.drawable.build_poof4,
               R.drawable.build_poof5,
               R.drawable.build_poof6,
               R.drawable.build_poof7,
               R.drawable.build_poof8,
               R.drawable.build_poof9,};
       
       int[] setup2 = new int[] {
               R.drawable.sheep_hammer1,
               R.drawable.sheep_hammer2,
               R.drawable.sheep_hammer3,
               R.drawable.sheep_hammer4,
       };
       loader_.setPercentDone(90);
       // The two build animations are one screen wide and two thirds of a screen wide; draw shows
       // them while building_ is true.
       animateSetup1_ = new MyAnimation(res_,setup1,new int[] {0,1,2,3,4,5,6,7,8},83,screenWidth_,-1);
       animateSetup2_ = new MyAnimation(res_,setup2,new int[] {0,1,2,3},83,screenWidth_* 2/3,-1);
       loader_.setPercentDone(100);

        // Setup the sound player
        soundPool_ = new SoundPool(5, AudioManager.STREAM_MUSIC,0);
        soundPool_.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                myPrint("Sound Loaded");
            }
        });
        // play is called with these IDs later; a sound played before its load finishes may stay
        // silent.
        THUD = soundPool_.load(context_, R.raw.thud,1);
        SWOOSH =  soundPool_.load(context_, R.raw.swoosh,1);
        POOF = soundPool_.load(context_, R.raw.poof,1);
        
        // Everything is loaded, draw the game from now on
        loaded_ = true;

        // The loader is dropped under loaderMutex, the lock draw reads it under.
        synchronized (loaderMutex){
            loader_.recycle();
            loader_ = null;
        }
        // The controller is told only after loaded_ is true, so anything it starts can already be
        // drawn and can receive touches.
        controller_.flagLoaded();
        myPrint("Done loading drawGame");
        }
        // Each permit released on touchSem_ lets the loop run once; without a registered up event,
        // the loop only goes back to waiting.
        while (true){
            //Lock the semaphore unless it's time to process a touch
            try {
                touchSem_.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // onStop clears run_ before releasing a permit, which is how this thread ends.
            if (!run_){
                myPrint("FlockView Stopped Running");
                return;
            }
            
            // A release that came with no complete touch, such as an up with no latched down, does
            // not call actionUp.
            if (upEventRegistered_)
                actionUp();
        }
    }
     
    public void handleTouch(MotionEvent e){
        myPrint("FlockView Touch Handler");
        
        // Touches before loading ends are dropped, since pieces_ and grid_ may still be null.
        if (loaded_)
            switch (e.getAction()){

            case MotionEvent.ACTION_DOWN:
                
                //Acquire the touchmutex to begin writing to touchDownX/Y_
                preSync("TouchMutex","ActionDown");
                synchronized (touchMutex_){
                    
                    postSync("TouchMutex","ActionDown");
                    // Only the first down is recorded; later downs are ignored until actionUp
                    // clears the flag.
                    if (!downEventRegistered_){
                        myPrint("Logging ACTION_DOWN");
                        downEventRegistered_ = true;
                        touchDownX_ = (int)e.getX();
                        touchDownY_ = (int)e.getY();
                        touchDownTime_ = System.currentTimeMillis();
                    }
                    
                    //Release the touchMutex now that it has been updated/accessed
                    endSync("TouchMutex","ActionDown");
                }
                break;

            case MotionEvent.ACTION_UP:

                //Acquire the touchmutex to begin writing to touchUpX/Y_
                preSync("TouchMutex","ActionUp");
                synchronized (touchMutex_){
                    
                    postSync("TouchMutex","ActionUp");
                    // An up is recorded only once, and only after a latched down, so a lone up
                    // never starts a tap.
                    if (!upEventRegistered_ && downEventRegistered_){
                        myPrint("Logging ACTION_UP");
                        touchUpX_ = (int)e.getX();
                        touchUpY_ = (int)e.getY();
                        upEventRegistered_ = true;
                    }
                    // The permit is released for every up, even one that was not recorded, which
                    // wakes the loop; the loop then skips actionUp.
                    touchSem_.release();
                    //Release the touchMutex now that it has been updated/accessed
                    endSync("TouchMutex","ActionUp");
                }
                break;
            }
        }
    
    
    private void actionUp(){
        myPrint("Action Up");
        
        // Gets the origin object
        int[] selectedObjDown = getObjectAt( touchDownX_, touchDownY_ );
        // Both ends of the touch are resolved the same way, so a tap is defined as both ends
        // landing on the same object.
        int[] selectedObjUp   = getObjectAt( touchUpX_  , touchUpY_   );

        // Tapped object if both matched and something was selected
        if (selectedObjDown[0] == selectedObjUp[0] && selectedObjDown[1] == selectedObjUp[1]
                && selectedObjDown[0] != -1){
            myPrint("Down Matches Up (i.e. A tap)");
            // The kind of hit picks the callback: a piece index, the selected piece or a board
            // cell.
            switch( selectedObjUp[1] ){
                case PIECE_INDEX: controller_.pieceTapped(selectedObjUp[0]);  break;
                // SELECTED_PIECE is translated back to the real index stored in selectedPiece_.
                case SELECTED_PIECE:   controller_.pieceTapped(selectedPiece_); break;
                // For a board cell, the array holds the column and the row.
                default:          controller_.spaceTapped(selectedObjUp);  break;
            }
        }

        // Did a swipe occur?
        else if (pieceIsSelected_){
            myPrint("Up doesn't Match Down. Checking Swipe");
            // Any mismatch between the two ends counts as a swipe only while a piece is selected;
            // otherwise it is an empty touch.
            long millElapsed = System.currentTimeMillis() - touchDownTime_; //time swipe took to occur
            float distance   = (float)Math.sqrt(Math.pow(touchDownX_ - touchUpX_, 2) + Math.pow( touchDownY_ - touchUpY_, 2));
            // A swipe must take under 500 ms and cover more than 5% of the screen height. On a
            // 1920-tall screen, that is more than 96 px.
            if (millElapsed < 500 && distance/screenHeight_ > 0.05){
                myPrint("Swiping");
                // The swipe is vertical when it moves farther along y than along x; a tie counts
                // as horizontal.
                boolean vertSwipe = Math.abs( touchUpX_ - touchDownX_) < Math.abs( touchUpY_ - touchDownY_ );

                if (vertSwipe){// Vertical Swipe
                    myPrint("Vertical Swipe");
                    boolean swipeUp = touchUpY_ - touchDownY_ < 0;
                    // A swipe that turns clockwise around the piece's center reports true: up on
                    // the left side or down on the right side. The opposite directions report
                    // false.
                    boolean onLeft  = touchDownX_ < selectedPiecePic_.getX() + selectedPiecePic_.getWidth()/2;
                    if ((onLeft && swipeUp) || (!onLeft && !swipeUp))
                        controller_.swipe(true);
                    else if ((onLeft && !swipeUp) || (!onLeft && swipeUp))
                        controller_.swipe(false);
                }
                else{
                    myPrint("Horizontal Swipe");
                    // Horizontal swipes follow the same rule: left on the top half or right on the
                    // bottom half turns counterclockwise and reports false.
                    boolean onTop        = touchDownY_ < selectedPiecePic_.getY() + selectedPiecePic_.getHeight()/2;
                    boolean swipingLeft  = touchUpX_ - touchDownX_ < 0;
                    if ((onTop && swipingLeft) || (!onTop && !swipingLeft))
                        controller_.swipe(false);

                    else if ((onTop && !swipingLeft) || (!onTop && swipingLeft))
                        controller_.swipe(true);
                }
            }
            else {
                myPrint("Didn't Swipe but returned Empty");
                controller_.touchedEmpty();
            }
        }
        
        //If no piece is selected report an empty touch
        else
            controller_.touchedEmpty();
        // Both flags are reset only after the controller callback returns, so touches during
        // processing are not recorded.
        preSync("TouchMutex","ActionUpResponse");
        synchronized (touchMutex_){
            postSync("TouchMutex","ActionUpResponse");
            upEventRegistered_ = false;
            downEventRegistered_ = false;
            endSync("TouchMutex","ActionUpResponse");
        }                
    }
    
    
    //    select
    //
    //    sets up a piece to be moved by making a larger picture of it

    public void select(int pid){
        // Builds a picture 1.15 times the cell size, centered over the piece, used as both the
        // picture draw paints and the hit box.
        if (!dying_){
            // updating selected piece
            selectedPiece_    = pid;
            
            //Update MyPic to have proper location and size
            MyPic piecePic             = pieces_[pid].myPic();
            // Both sides are derived from the width, so the enlarged picture is square.
            Bitmap largerBmp           = Bitmap.createScaledBitmap(piecePic.pic(), (int)(piecePic.pic().getWidth()*1.15), (int)(piecePic.pic().getWidth()*1.15), true);
            selectedPiecePic_          = new MyPic(largerBmp);
            // Half the size difference moves the picture up and left so it stays centered. For
            // example, 142 against 124 gives 9 px.
            int xOffset                = (selectedPiecePic_.getWidth()  - pieceWidth_)/2;
            int yOffset                = (selectedPiecePic_.getHeight() - pieceWidth_)/2;
            selectedPiecePic_.setLoc(piecePic.getX() - xOffset, piecePic.getY()-yOffset);
            pieceIsSelected_  = true;
        }
    }

    /**
     * Turning building on only sets the flag. Turning it off clears the flag under animationMutex_
     * and then frees both build animations.
     */
    public void setBuilding(boolean choice) {
        
        if (!dying_){
            myPrint("**************************Awaiting drawMutex to Set Building**************************");
            if (choice){
                myPrint("**************************Starting Building**************************");
                building_ = choice;
            }
            else{
                myPrint("**************************Stop Building**************************");
                preSync("AnimationMutex","setBuilding");
                synchronized (animationMutex_){
                    postSync("animationMutex_","setBuilding");
                    building_ = choice;
                    endSync("animationMutex_","setBuilding");
                }
                // The build animations are freed after the flag is cleared, so draw has stopped
                // using them.
                if (animateSetup1_ != null)
                    animateSetup1_.recycle();
                if (animateSetup2_ != null)
                    animateSetup2_.recycle();
            }
        }
    }

    /**
     * Starts a move from the enlarged picture's current corner to the target cell, waits on
     * animateWait, then clears moving_ and plays the thud sound.
     */
    public void animateMove(int[] pos, boolean quick){
        if (!dying_){
            myPrint("starting animation");
            Semaphore animateWait = new Semaphore(1);
            preSync("drawMutex_","animateMove");
            synchronized (drawMutex_){
                postSync("drawMutex_","animateMove");
                myPrint("animation commencing");
                // current piece position
                int[] startPos    = new int[2];
                // The start is the enlarged picture's current corner, so the move begins exactly
                // where the piece is drawn.
                startPos[0]       = selectedPiecePic_.getX();
                startPos[1]       = selectedPiecePic_.getY();

                int[] destination = new int[2];
                // The target is the cell corner minus half the enlargement. With a piece width of
                // 124, column 2 gives 275 - 9 = 266.
                destination[0]    = getXCoord(pos[0])+
                                    ( - (selectedPiecePic_.getWidth()  - pieceWidth_)/2);
                destination[1]    = getYCoord(pos[1])
                                    + ( - ( selectedPiecePic_.getHeight() - pieceWidth_ )/2);

                // quick chooses 400 over 75 as the speed handed to MyAnimateMove.
                int speed = (quick ? 400 : 75);

                pieceAnimMove_          = new MyAnimateMove( startPos, destination, speed, animateWait );
                moving_                 = true;
                
                // The enlarged picture jumps to the destination at once. While moving_ is true,
                // draw uses the animation's position instead, and deselect later reads this final
                // spot.
                selectedPiecePic_.setLoc(destination[0], destination[1]);
                endSync("drawMutex_","animateMove");
            }

            //Wait until animation finishes
            try { animateWait.acquire(); } 
            catch (InterruptedException e) { myPrint("issue acquiring animateWait in AnimateMove of DrawGame");}
            animateWait.release();
            preSync("animationMutex_","animateMove");
            synchronized (animationMutex_){
                postSync("animationMutex_","animateMove");
                // Cleared under animationMutex_, so draw falls back to the enlarged picture's own
                // location from the next frame on.
                moving_ = false;        
                endSync("animationMutex_","animateMove");
                
            }
            soundPool_.play(THUD, 1, 1, 0, 0, 1);
            myPrint("Thud");
        }
    }
    
    /**
     * speed chooses the tile color: 3 gives yellow, 2 red, and any other value green.
     */
    public void setHighlights(boolean[][] locArray, int speed){
        if (!dying_){
            // The old array is cleared under drawMutex_ before highlightAnim_ is replaced, so draw
            // does not pair old highlights with the new animation.
            synchronized (drawMutex_){
                highlights_ = null;
            }
            int[] images;
            switch (speed){
                case 3 :
                    images = new int[]{
                            R.drawable.flock_yellow_tile1,
                            R.drawable.flock_yellow_tile2,
                            R.drawable.flock_yellow_tile3,
                            R.drawable.flock_yellow_tile4};
                    break;
                case 2 :
                    images = new int[]{
                            R.drawable.flock_red_tile1,
                            R.drawable.flock_red_tile2,
                            R.drawable.flock_red_tile3,
                            R.drawable.flock_red_tile4};
                    break;
                default :
                    images = new int[]{
                            R.drawable.flock_green_tile1,
                            R.drawable.flock_green_tile2,
                            R.drawable.flock_green_tile3,
                            R.drawable.flock_green_tile4};
                    break;
            }
            int[] order = new int[4];
            // Index 0 keeps its default, so the tiles cycle frames 0-3.
            order[1] = 1; order[2] = 2; order[3] = 3;
            highlightAnim_ = new MyAnimation(res_,images,order,66,pieceWidth_,-1);
            
            // The new array is set only after highlightAnim_ is ready, so draw never sees
            // highlights without an animation.
            highlights_ = locArray;
        }
    }
    
    public void clearHighlights(){
        // draw() reads highlights_ under drawMutex_, as setHighlights writes it.
        preSync("DrawMutex","clearHighlights");
        synchronized (drawMutex_){
            postSync("drawMutex_","clearHighlights");
            highlights_ = null;
            endSync("drawMutex_","clearHighlights");
        }
    }
    
    public void setPlayer(int playerNum){
        // Rotation is relative, so the buttons flip only when the player actually changes, and
        // never online.
        if (playerTurn_ != playerNum && go_.optionsManager_.getGameStyle()!=OptionsManager.GameStyles.ONLINE){
            synchronized (drawMutex_){
                moveLeft_.rotate(180);
                rotateLeft_.rotate(180);
                movedPic_.rotate(180);
                rotatedPic_.rotate(180);
                
            }
        }
        
        //Set the option buttons
        int yOffset = ((screenHeight_ - grid_.getHeight())/4 - moveLeft_.getHeight())/2 ;
        // The buttons are centered in the top quarter of the space left beside the grid, and at
        // least 5 px from it. For example, (1920 - 1080) / 4 = 210, and a 60 px button gives (210
        // - 60) / 2 = 75.
        if (yOffset < 5)
            yOffset = 5;
        
        //Player 1 or online game: buttons below the grid
        if (playerNum == 1 || go_.optionsManager_.getGameStyle() == OptionsManager.GameStyles.ONLINE){
            // For player 1 or online, the free width is split into three equal gaps: left edge,
            // between the buttons, and after the rotate button.
            moveLeft_.setX((screenWidth_ - moveLeft_.getWidth() - rotateLeft_.getWidth()) /3 );
            rotateLeft_.setX((screenWidth_ - moveLeft_.getWidth() - rotateLeft_.getWidth()) /3 + moveLeft_.getX() + moveLeft_.getWidth());
            
            moveLeft_.setY(grid_.getY() + grid_.getHeight() + yOffset );
            rotateLeft_.setY(grid_.getY() + grid_.getHeight() + yOffset );
            movedPic_.setLoc(moveLeft_.getX(), moveLeft_.getY());
            rotatedPic_.setLoc(rotateLeft_.getX(), rotateLeft_.getY());
            
        }
        
        //Second player of a local game: buttons above the grid
        else{
            
            // The mirrored layout for player 2: move sits on the right and rotate to its left,
            // with the same gaps.
            moveLeft_.setX(screenWidth_ - moveLeft_.getWidth() - 
                    (screenWidth_ - moveLeft_.getWidth() - 
                            rotateLeft_.getWidth()) /3 );
            
            rotateLeft_.setX(moveLeft_.getX() - rotateLeft_.getWidth() -
                    (screenWidth_ - moveLeft_.getWidth() -
                            rotateLeft_.getWidth()) /3);
        
            moveLeft_.setY(grid_.getY() - moveLeft_.getHeight() - yOffset );
            rotateLeft_.setY(grid_.getY() - rotateLeft_.getHeight() - yOffset );
            movedPic_.setLoc(moveLeft_.getX(), moveLeft_.getY());
            rotatedPic_.setLoc(rotateLeft_.getX(), rotateLeft_.getY());
        }
        
        // playerTurn_ is updated after the buttons are laid out, because the flip check above
        // compares against the old value.
        if (playerTurn_ != playerNum)
            playerTurn_ = playerNum;
        // The score labels are rebuilt for the new player's side and orientation.
        updateScores();
    }
    
    /**
     * Ends a turn that ran out of time: rotateAmount counterclockwise turns are applied at once,
     * without animation, and then the selection is dropped.
     */
    public void timeOut(int rotateAmount){

        //Rotate to get in proper position
        for (int i=0; i<rotateAmount; i++)
            rotate( selectedPiece_, false, false );

        //Deselect the piece
        if (pieceIsSelected_)
            deselect(false);

        // A turn with no move and no rotation adds 2 to the half-turn count; otherwise it adds 1.
        // Both action flags then reset.
        if (!playerHasMoved_ && !playerHasRotated_)
            numTurns_ += 2;
        else
            numTurns_ ++;

        playerHasMoved_      = false;
        playerHasRotated_    = false;
    }

    public void setComputerGame(boolean choice){
        computerGame_ = choice;
    }
    
    public void setPlayerHasMoved(boolean choice){
        playerHasMoved_ = choice;
    }
    
    public void setPlayerHasRotated(boolean choice){
        playerHasRotated_ = choice;
    }
    
    public void setComputerTurn(boolean choice){
        computerTurn_ = choice;
    }

    /**
     * Score digits are rebuilt only on even counts from 40 on; odd counts leave the old digits.
     */
    public void setNumTurns(int turns){
        
        numTurns_ = turns;
        myPrint( "**********numTurns = " + numTurns_ + "****************" );
        if (numTurns_ % 2 != 1 && numTurns_ >= 40 )
            updateScores();
            
        // After the first half-turn the build animations are no longer drawn, so they are freed
        // here.
        if (numTurns_ == 1){
            
            if (animateSetup1_ != null)
                animateSetup1_.recycle();
            if (animateSetup2_ != null)
                animateSetup2_.recycle();
        }
    }

    /**
     * pos holds a board column and row, or -1 in pos[0] for a piece off the board. The piece then
     * gets its new owner, turn count, location and a picture reloaded by setUpPiecePic.
     */
    public void setUpPiece( int pid, int player, int rotate, int[] pos){
        
        pieces_[pid].player( player );
        pieces_[pid].rotateAmount( rotate );
 
        int startX, startY; // X/Y location in pixels, not cells.
        
        // On the board, the cell corner is computed with the same formula as getXCoord and
        // getYCoord.
        if (pos[0]!=-1){
            
            // Get x and y
            startX = (int)( pos[0] * pieceWidth_ + (pos[0] + 1) * gridSpace_);
            // Obstacle indices placed on the board become player 0, so they are drawn flat, like
            // moved obstacles in deselect.
            startY = (int)( pos[1] * pieceWidth_ + (pos[1] + 1) * gridSpace_ + grid_.getY() );
            
            // don't show blanks
            if ( (pid > 5  && pid < 10) ||
                 (pid > 15 && pid < 20))
                pieces_[pid].player(0);
        }
        else if (pid < 6){
            
            // Get x and y
            startX = (int)((pid + 1 ) * pieceWidth_ + (pid + 1) * gridSpace_);
            // Off the board, pieces 0-5 sit one row below the grid. Piece 2, for example, is at x
            // = 3 cells plus 3 gaps.
            startY = grid_.getY() + grid_.getHeight() + 5;
        }
        else if ( pid < 10){
            
            // Get x and y
            startX = (int)((pid - 4) * pieceWidth_ + (pid - 4) * gridSpace_);
            // Pieces 6-9 sit a second row down, one cell plus 10 px below the first row.
            startY = grid_.getY() + grid_.getHeight() + pieceWidth_ + 10;//10 buffer pixels

        }
        else if ( pid < 16){
            
            // Get x and y
            startX = (int)((pid - 9) * pieceWidth_ + (pid - 9) * gridSpace_);
            // Pieces 10-15 sit one row above the grid, and pieces 16-19 a second row above that.
            startY = grid_.getY() - pieceWidth_ - 5;
        }
        else{
            
            //Get x and y
            startX = (int)((pid - 14) * pieceWidth_ + (pid - 14) * gridSpace_);
            startY = grid_.getY() - 2 * pieceWidth_ - 10;

        }

        pieces_[pid].myPic().setLoc( startX, startY );
        // The picture is rebuilt last because setUpPiecePic keeps the location just set and picks
        // the bitmap from the new owner.
        setUpPiecePic( pid );
    }

    public void setRotated(boolean isRotated){
        playerHasRotated_ = isRotated;
    }
    
    public void setMoved(boolean isMoved){
        playerHasMoved_ = isMoved;
    }
    
    public void alert(boolean choice){
        // The alert picture is decoded only on the first true, at half the screen width and a
        // quarter in from the top-left corner; false frees it.
        if (choice && alertPic_ == null){
            alertPic_ = new MyPic(BitmapFactory.decodeResource(res_, R.drawable.alert));
            alertPic_.resize(screenWidth_ /2);
            alertPic_.setLoc(screenWidth_/4, screenHeight_/4);
        }
        else if (!choice && alertPic_ != null){
            alertPic_.recycle();
            alertPic_ = null;
        }
        
        alert_ = choice;
    }
    
    public boolean isBusy(){
        // True while any animation or build is running.
        return (building_ || rotating_ || poofing_ || moving_);
    }
    
    //Simulates a tap in the middle of the screen
    public void registerTouch(){
        
        
        // Writes the same center point as both the down and the up of a touch, so actionUp treats
        // it as a tap on whatever lies under the center. On a 1080x1920 screen with no piece
        // selected there, that is cell [4, 4].
        synchronized (touchMutex_){
            
            //Set arbitrary values halfway down the screen
            touchDownX_ = screenWidth_/2;
            touchDownY_ = screenHeight_/2;
            touchUpX_ = screenWidth_/2;
            touchUpY_ = screenHeight_/2;
            // downEventRegistered_ is not set, because actionUp reads the coordinates directly and
            // resets both flags afterwards.
            upEventRegistered_ = true;
            
            //have the thread process the touch
            touchSem_.release();
        }
    }
}
