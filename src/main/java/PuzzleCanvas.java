/*
 * Runs a falling-pair block puzzle on a grid of 6 columns and 13 rows, together with its intro,
 * main menu, sound, help, ranking, about and game-over screens, as a full-screen MIDP canvas. A
 * thread started by the constructor loops in run(). On every pass of about 50 ms it dispatches on
 * state and subState to one update-and-draw method, which renders into an off-screen buffer that
 * paint() copies to the display. keyPressed runs on the UI thread and changes the same fields the
 * loop reads. During play, the pair in pieces[2] and pieces[3] falls until landOne or landPair
 * snaps it. lockPieces then writes it into board, and markBottomMatch, markGroups and floodMark
 * flag cells that explodeStep scores, removes and lets dropCells settle, repeating while new
 * groups form. Each landing also ticks timerLeft; setupStage and checkStageUnlock drive twelve
 * levels, while SaveDataStore and RecordFile keep the sound flag, unlocked level, top-ten table
 * and a paid flag.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class PuzzleCanvas extends Canvas implements Runnable {
   /**
    * Counts spawnPieces calls since the last type-0 preview. When it reaches 25, the next
    * preview's first piece becomes type 0 and the count restarts at 1.
    */
   int cycleCount = 0;

	/**
	 * The grid, 13 rows of 6 cells, indexed row · 6 + column with both counted from 0; null is an
	 * empty cell. paintBoard puts row r at y 1 + 24 · (r − 1), so row 0 sits above the visible
	 * case at y −23 and row 12 at y 265.
	 */
	BlockSprite[] board = new BlockSprite[78];
	/**
	 * Slots 0 and 1 hold the preview pair drawn beside the case; slots 2 and 3 hold the falling
	 * pair that the player moves and rotates.
	 */
	BlockSprite[] pieces = new BlockSprite[4];
	/**
	 * Set by landPair to the piece of a horizontal pair that still has room below it, so that
	 * state 6/2 can drop it row by row through fallPiece.
	 */
	BlockSprite lastHitPiece;
	
	Image boomImage;
	private Image logoImage;
	private Image menuGround;
	private Image menuPoint;
	private Image[] menuTexts = new Image[6];
	/**
	 * One explosion sprite per grid cell; explodeStep hands them out from index 0, and
	 * explosionCount holds how many the current wave uses.
	 */
	Explosion[] explosions = new Explosion[78];
	private SoundPlayer sound;
	private Image caseBack;
	private Image caseTop;
	private Image caseNext;
	/**
	 * Lets the bottom-row branch of rotatePair run once per pair; lockPieces sets it back to
	 * true.
	 */
	private boolean floorTurnAllowed = true;
	private boolean secretUnlocked = false;
	private Image background;
	private Image arrowUp;
	private Image arrowDown;
	/**
	 * Per-cell removal marks: −1 is unmarked and unvisited (resetFlags), 1 is marked for removal
	 * by markBottomMatch or floodMark; removeMarked clears the cells marked 1.
	 */
	private int[] flags = new int[78];
	private Image[] puzzleImages = new Image[5];
	/**
	 * baseStep is the pixels the pair falls on each loop pass in dropPieces. fallStep is the extra
	 * fast-drop step: it grows by 4 per pass in dropFaster and returns to baseStep when the key is
	 * released or a new pair spawns.
	 */
	private int baseStep = 1;
	private int fallStep = baseStep;
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * 2 while the fast-drop key is held during play; run calls dropFaster on every pass while it
	 * stays 2, and keyReleased sets it to 0.
	 */
	private int keyHeld;
	/**
	 * Top-level screen read by run and keyPressed: 0 intro then main menu, 1 sound, 2 ranking, 3
	 * help, 4 about, 5 play, 6 in-game screens chosen by subState, 7 game over, 9 credits. 8 is
	 * set only while saveRecord runs, and run draws nothing for it.
	 */
	int state = 0;
	/**
	 * In state 3 it picks the help page: 0 for the list, 1 to 4 for pages. In state 6 it picks 1
	 * ready countdown, 2 single-piece fall, 3 explosions, 5 mission, 6 quit prompt, 7 level-up
	 * banner and 8 ending banner.
	 */
	int subState;
	private Image gameOverImage;
	private Image coverImage;
	private Image gameAboutImage;
	private Image gameSetImage;
	private Image selectImage;
	private Image unselectImage;
	private Image hiScoreImage;
	private Image scoreFrame;
	private Image anyPressImage;
	private Image arrowCursor;
	private Image returnSign;
    private Image selectSign;
    private Image frameImage;
    private Image[] helpImages = new Image[6];
	private Image rankingText;
	private Image inputIdImage;
	private Image readyImage;
	private Image fightImage;
	private Image missionImage;
	private Image nextImage;
	private Image levelUpImage;
	private Image levelImage;
	private Image menuButton;
	private Image pauseSign;
	private Image puzzleText;
	private Image scoreImage;
	private Image timerImage;
	private Image continueImage;
	private Image levelTextImage;
	private Image affirmImage;
	private Image affirmYes;
	private Image affirmNo;
	private Image comboImage;
	private Image unlockCodeImage;
	private Image acrossImage;
	private Image loadingImage;
	/**
	 * Offset that drawGameOver uses to slide the cover down; it doubles on each early frame and
	 * resetGame sets it back to 16.
	 */
	private int scaleStep = 16;
	/**
	 * Follows currentLevel on each level-up; resetGame(true) and leaving the ranking screen set it
	 * back to 1.
	 */
	private int rankingLevel = 1;
	/**
	 * Intro frame counter: 0–14 are loading steps, 15–34 show the logo and 35 is the main menu;
	 * keyPressed ignores menu keys until it reaches 35.
	 */
	private int introFrame = 0;
	/**
	 * Game-over frame counted by run. After reaching 20 it is set back to 10, so frames 10–19
	 * repeat and drive the blinking prompt and cursor.
	 */
	private int gameOverFrame = 0;
	private int acrossTimer = 0;
	/**
	 * Explosion frame, advanced by run after each explodeStep. 0 is the removal frame; explodeStep
	 * sets it to −1 when a wave ends, so the next pass starts again at 0.
	 */
	private int explodeFrame = 0;	
	private int levelUpFrame = 0;
	private int explosionCount = 0;
	private int menuIndex = 0;
	private int menuBlink = 0;
	/**
	 * Current chain length, starting at 1. Each wave that leaves another group raises it, and
	 * scoreUnit doubles the points per block for every step above 1.
	 */
	private  int comboMultiplier = 1;
	/**
	 * Progress counters that checkStageUnlock and drawStats read: finished chains of length 2, 3
	 * and 4, finished timer rounds, and removed blocks. configureStage zeroes them when resetStats
	 * is set.
	 */
	private int combo3Count = 0;
	private int combo4Count = 0;
	private int turnCount = 0;
	private int puzzleCount = 0;
	private int combo2Count = 0;
	/**
	 * Ready-countdown frame. run increments it before playStageFrame, so the first pass sees 1 and
	 * loads the HUD images.
	 */
	private int readyFrame = 0;
	private MainMIDlet midlet;
	/**
	 * Landings left in the current timer round. lockPieces decrements it; at 0 it drops puzzleLeft
	 * blocks in and restores the level's counts.
	 */
	private int timerLeft = 10;
	/**
	 * On timer levels, the number of blocks that fillEmptyCells adds when timerLeft reaches 0. On
	 * the other levels, the blocks still to clear, which explodeStep lowers for each removed
	 * block.
	 */
	private int puzzleLeft = 10;
	private int currentLevel = 1;
	private long score = 0;
	/**
	 * Only row 0 of each table is filled and read: slot i comes from record-store record i + 3.
	 */
	private String[][] recordNames = new String[12][10];
    private long[][] recordScores = new long[12][10];	
	private boolean soundOn;
	private int helpCursor = 0;
	/**
	 * Saved in record 2. It rises by one each time a level one past it is reached, so first
	 * reaching level 2 makes it 1; 0 means nothing is unlocked. The help code list has
	 * unlockedLevel · 2 + 2 lines.
	 */
	private int unlockedLevel;
	private int controlsScroll = 0;
	private int comboScroll = 0;
	private int timerScroll = 0;
	private int codesScroll = 0;
	private RecordStore recordStore;
	/**
	 * The three letters of the name being entered after a high score; saveRecord sets them back to
	 * N, B, T.
	 */
	private char[] nameLetters = new char[]{'N','B','T'};
	private int nameCursor = 0;
	private String nameBuffer = "";
	/**
	 * codeBuffer holds a code being typed and starts with "*". inputState counts its keys: 1 after
	 * "*", up to 7 after six digits, when only "#" completes it.
	 */
	private String codeBuffer = "";
	private int inputState = 0;
	/**
	 * Set when a level without the timer penalty runs puzzleLeft down to 0; several goals in
	 * checkStageUnlock require it.
	 */
	private boolean stageCleared = false;
	/**
	 * Set by configureStage. True means puzzleLeft is the block count added when a timer round
	 * ends; false means it counts down with each removed block.
	 */
	private boolean countsDown = true;
	/**
	 * Set once the ending banner has run; drawStats then shows the closing message for level 12
	 * instead of its goal text.
	 */
	private boolean endingShown = false;
	/**
	 * Read by loadPaid and written by savePaid. It decides how a menu start proceeds and whether
	 * the menu draws its text notice.
	 */
	private boolean paid = false;

	
	/**
	 * Full-screen mode is set before createBuffer so the buffer takes the full-screen size. The
	 * loading image and the paid flag are read before the thread starts, because the first run
	 * pass draws the loading screen.
	 */
	protected PuzzleCanvas(MainMIDlet midlet) throws IOException {
		setFullScreenMode(true);
		this.midlet = midlet;
		
		createBuffer();
	    loadingImage=Image.createImage("/loading.png");
		loadPaid();
		new Thread(this).start();
	}
	
	/**
	 * Resets the puzzle board and starts a fresh round.
	 */
	private void resetGame(boolean fullReset){
		// Clears the board and its removal marks and rebuilds both pairs in this order: preview,
		// copy into the falling pair, position it, then a fresh preview. rankingLevel is kept
		// unless fullReset is set.
		for(int loop = 0; loop < 78; loop++){
			if(board[loop] != null){
				board[loop] = null;
			}
		}
		resetFlags();
		spawnPieces();
		spawnFallingPair();
		placeNextPieces();
		spawnPieces();
		
		// setupStage overwrites these counts when a game starts from the menu. saveRecord calls
		// this method with false so rankingLevel survives.
		timerLeft = 10;
		puzzleLeft = 5;
		currentLevel = 1;
		if (fullReset) {
			rankingLevel = 1;
		}
		score = 0;
		readyFrame = 0;
		gameOverFrame = 0;
		scaleStep = 16;
		nameCursor = 0;
		nameBuffer = "";
		cycleCount = 0;
		menuIndex = 0;
		endingShown = false;
		// A failed load keeps the previous background image.
		try {
			background = Image.createImage("/groundGroup/background1.9");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Loads the about screen and the confirmation and game-over images.
	 */
	private void loadAboutImages() {
        // One failure stops the rest of the block, so later images in it stay unset; the same
        // holds for the other loaders with a single try.
        try {
			gameAboutImage = Image.createImage("/game_about.png");
			continueImage = Image.createImage("/gameStart/continue.png");
			affirmImage = Image.createImage("/gameStart/affirm.png");
			affirmYes = Image.createImage("/gameStart/affirm_yes.png");
			affirmNo = Image.createImage("/gameStart/affirm_no.png");
			gameOverImage = Image.createImage("/gameStart/game_over.png");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Loads the high-score table and end-of-game HUD assets.
	 */
	private void loadHiScoreImages(){
	    try {
            hiScoreImage = Image.createImage("/gameStart/hi_score.png");
            scoreFrame = Image.createImage("/gameStart/score_frame.png");
            anyPressImage = Image.createImage("/gameStart/any_press.png");
            comboImage = Image.createImage("/gameStart/combo.png");
            inputIdImage = Image.createImage("/gameStart/input_id.png");
            levelTextImage = Image.createImage("/gameSet/text_level.png");
        } catch (Exception e) {
        }
	}

	/**
	 * Record 1 holds the sound flag (non-zero means on), record 2 the unlocked level and records 3
	 * to 12 the ranking. An exception keeps the defaults: sound off and level 0. It runs at intro
	 * frame 1, before the SoundPlayer is built from soundOn.
	 */
	private void loadRecords(){
	    try {
            recordStore = SaveDataStore.openStore();
            
            if (SaveDataStore.readValue(recordStore.getRecord(1)) != 0)
                soundOn=true;
            unlockedLevel=(int)SaveDataStore.readValue(recordStore.getRecord(2));
            loadRecordNames();
        } catch (Exception e) {
        }
	}
	
	/**
	 * Record id i fills slot i − 3 of row 0, so ids 3–12 give ten entries. saveRecord calls it
	 * again after inserting a score so that the ranking screen shows the new table.
	 */
	private void loadRecordNames() throws Exception {
		for (int i = 3; i < 13; i++) {
            byte[] rec=recordStore.getRecord(i);
            recordNames[0][i-3] = SaveDataStore.readName(rec);
            recordScores[0][i-3] = SaveDataStore.readValue(rec); 
        }
	}

	/**
	 * Writes 1 or 0 under record id 1, the same id loadRecords reads for the sound flag.
	 * keyPressed calls it only when leaving the sound screen, so toggles are stored once.
	 */
	private void saveSound(){
	    if (soundOn){
	        SaveDataStore.writeRecord(recordStore, "Audio", 1, 1);
        }
	    else
            SaveDataStore.writeRecord(recordStore, "Audio", 0, 1);
	}
	
	/**
	 * Finds the 1-based place for score in row 0: the first slot holding a lower score, so older
	 * equal scores stay ahead. Example: scores 500, 400, 300 and a score of 350 stop at slot 2 and
	 * give rank 3. keyPressed calls this only when score beats slot 9, so the rank is 1 to 10.
	 */
	private void saveRecord(){
	    // nameBuffer is empty at this point because resetGame cleared it when the previous game
	    // ended.
	    for (int i=0;i<3;i++)
	        nameBuffer += String.valueOf(nameLetters[i]);
	    
	    int rank=10;
	    for(int i=0;i<10;i++){
	        if (recordScores[0][i]>=score)
	            continue;
	        else{
	            rank=i;
	            break;
	        }
	    }
	    rank++;
	    
	    // insertRecord must receive score before resetGame below sets it to 0.
	    SaveDataStore.insertRecord(recordStore, nameBuffer, score, rank);
	    
	    // The table is reread after the reset, so state 2 shows the ranking with the new entry.
	    resetGame(false);
	    
	    try {
			loadRecordNames();
		} catch (Exception e) {
		}
	    
	    state = 2;
	    nameLetters[0]='N';
		nameLetters[1]='B';
		nameLetters[2]='T';
	}
	
	/**
	 * Loads the gameplay cover and options/ranking screens.
	 */
	private void loadCoverImages(){
		try {
			coverImage = Image.createImage("/cover.png");
			gameSetImage = Image.createImage("/gameSet/game_set.png");
			selectImage = Image.createImage("/gameSet/select.png");
			unselectImage = Image.createImage("/gameSet/unselect.png");
			returnSign = Image.createImage("/gameSet/return_sign.png");
			selectSign = Image.createImage("/gameSet/select_sign.png");
		} catch (Exception e) {
		}
	}
	
	private void loadHelpImages(){
		try {
            frameImage = Image.createImage("/gameSet/frame.png");
			rankingText = Image.createImage("/gameSet/game_ranking_text.png");
			helpImages[0] = Image.createImage("/gameSet/game_help.png");
			for(int i = 1; i <= 5; i++)
			    helpImages[i] = Image.createImage("/gameSet/game_help" + i + ".png");
		    arrowCursor = Image.createImage("/gameSet/arrow.png");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Loads the main-menu background and navigation art.
	 */
	private void loadMainMenuImages(){
	    try {
			logoImage = Image.createImage("/gameMenu/flash_logo_text.png");
			menuGround = Image.createImage("/gameMenu/menu_ground.png");
			arrowUp = Image.createImage("/gameMenu/menu_arrow_up.png");
			arrowDown = Image.createImage("/gameMenu/menu_arrow_down.png");
			for(int i = 0; i < 6; i++)
			    menuTexts[i] = Image.createImage("/gameMenu/menu_text" + (i + 1) + ".png");
			menuPoint = Image.createImage("/gameMenu/menu_point.png");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Loads countdown banners shown before each round starts.
	 */
	private void loadReadyImages(){
	    try {
			readyImage = Image.createImage("/gameStart/ready.png");
			fightImage = Image.createImage("/gameStart/fight.png");
			missionImage = Image.createImage("/gameStart/mission.png");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Creates the off-screen buffer used for full-frame rendering.
	 */
	private void createBuffer(){
		buffer = Image.createImage(getWidth(), getHeight());
		bufferGraphics = buffer.getGraphics();
	}
	
	/**
	 * Loads the play-field case images and the first background.
	 */
	private void loadCaseImages(){
		try {
			caseBack = Image.createImage("/gameStart/case_back.png");
			caseTop = Image.createImage("/gameStart/case_top.png");
			caseNext = Image.createImage("/gameStart/case_next.png");
			background = Image.createImage("/groundGroup/background1.9");
			nextImage = Image.createImage("/gameStart/next.png");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Draws the active play-field case on the off-screen buffer.
	 */
	private void drawCase(){
		bufferGraphics.drawImage(caseBack, 10, 0, 0);
		bufferGraphics.drawImage(caseNext, 175, 24, 0);
	}
	
	/**
	 * Places the falling pair at the top of the board.
	 */
	private void placeNextPieces(){
		// x 86 is column 3, counting from 0. pieces[2] starts in row 0 at y −23, above the visible
		// case, and pieces[3] sits directly below it in row 1 at y 1.
		pieces[2].setPosition(14 + 6 * 12, 1 - 24);
		pieces[3].setPosition(14 + 6 * 12, 1);
	}
	
	/**
	 * Advances the falling two-piece pair until it settles on the board.
	 */
	private void dropPieces() {
		// Same x means a vertical pair. Only the lower piece can touch the stack, so landOne tests
		// it and stacks the upper one on it.
		if (pieces[2].getX() == pieces[3].getX()) {
			if (pieces[2].getY() < pieces[3].getY()) {
				if (landOne(pieces[3], 2)) return;
			} else {
				if (landOne(pieces[2], 3)) return;
			}
		} else {
			// Same y means a horizontal pair, which landPair tests.
			if (pieces[2].getY() == pieces[3].getY()) {
				if (landPair(pieces[2], pieces[3])) return;
			}
		}
		// No landing yet, so both pieces move down baseStep pixels; at baseStep 1 a pair needs 24
		// passes to cross one row.
		pieces[2].move(0, baseStep);
		pieces[3].move(0, baseStep);
	}
	
	/**
	 * Lands a horizontal pair when the piece over the higher stack (the smaller top y) reaches it.
	 * Both pieces snap one cell above that stack, and the other piece becomes lastHitPiece for
	 * state 6/2. Example: tops 217 and 265 stop both pieces at y 193 and leave the second to drop.
	 * Equal tops take the second branch, and fallPiece then settles at once.
	 */
	boolean landPair(BlockSprite firstPiece, BlockSprite secondPiece){
		// leftTop belongs to firstPiece and rightTop to secondPiece, whichever side each piece is
		// on.
		int leftTop = columnTop(firstPiece);
		int rightTop = columnTop(secondPiece);

		if (rightTop > leftTop) {
			if ((firstPiece.getY() + 24) >= leftTop) {
				firstPiece.setPosition(firstPiece.getX(), leftTop - 24);
				secondPiece.setPosition(secondPiece.getX(), leftTop - 24);

				state = 6;
				subState = 2;
				lastHitPiece = secondPiece;
				return true;
			}
		} else if (rightTop <= leftTop) {
			if ((secondPiece.getY() + 24) >= rightTop) {
				secondPiece.setPosition(secondPiece.getX(), rightTop - 24);
				firstPiece.setPosition(firstPiece.getX(), rightTop - 24);

				state = 6;
				subState = 2;
				lastHitPiece = firstPiece;
				return true;
			}
		}
		return false;
	}


	
	/**
	 * Moves the piece left behind by landPair down one whole row (24 px) per loop pass until it
	 * rests on its column, then settles the pair. state is set to 5 before settlePieces so that a
	 * match found by lockPieces can still switch to state 6/3.
	 */
	public void fallPiece(BlockSprite piece){
		if (piece.getY()  >= (columnTop(piece) - 24)){
			piece.setPosition(piece.getX() , columnTop(piece) - 24);
			state = 5;
            settlePieces();
            repaint();
		}else {
			// Not resting yet: after one row of movement the play frame is redrawn here, since
			// state 6/2 does not go through playFrame.
			piece.move(0, 24);
			clearFrame();
			drawCase();
			paintFrame();
			bufferGraphics.drawImage(caseTop,10,0,0);
			drawHud();
			repaint();
		}
	}

	/**
	 * Lands a vertical pair: piece is the lower one and second is the slot of the upper one. When
	 * the lower piece reaches its column's top, it snaps one cell above the stack and the upper
	 * one a cell above that. Example: a column top of 217 puts them at 193 and 169, and both then
	 * go through settlePieces.
	 */
	boolean landOne(BlockSprite piece, int second){
		if ((piece.getY() + 24) >= columnTop(piece)) {
			piece.setPosition(piece.getX(), columnTop(piece) - 24);
			pieces[second].setPosition(piece.getX(), columnTop(piece) - (24 * 2));

			settlePieces();
			return true;
		}
		return false;
	}

	/**
	 * The order matters. lockPieces writes the pair into board; paintBoard gives the new cells the
	 * screen positions that columnTop reads; the preview becomes the falling pair; a new preview
	 * is made; the pair is placed at the top. Any exception ends the game: a pair stacked above
	 * row 0 makes lockPieces compute a negative index.
	 */
	void settlePieces() {
		try {
			lockPieces();
			paintBoard();
			spawnFallingPair();
			spawnPieces();
			placeNextPieces();
		} catch (Exception e) {
			state = 7;
		}
	}


	/**
	 * Returns the y of the highest occupied cell in the piece's column, scanning rows 0 to 12 from
	 * the top, or 289 for an empty column, one row below the bottom row at 265. Example: x 86 is
	 * column 3; if cell 63 (row 10) is the first filled one, the result is 217. It reads positions
	 * that paintBoard sets.
	 */
	int columnTop(BlockSprite piece){
		int zeroColumn = (piece.getX() - 14) / 24;
		for(int loop = 0; loop < zeroColumn + 72 + 1; loop += 6){
			if(board[loop + zeroColumn] != null){
				return board[loop + zeroColumn].getY();
			}
		}
		return 289;
	}
	
	/**
	 * Draws the occupied board cells from the logical grid.
	 */
	void paintBoard(){
		for(int loop = 0; loop < 78; loop++){
			if(board[loop] != null){
				// The row and column come out as index / 6 and index % 6 + 1; the column == 0 case
				// catches the last cell of each row. Example: index 77 gives row 13 and column 0,
				// corrected to column 6 and row 12, drawn at x 134, y 265.
				int row = (loop + 1) / 6;
				int column = loop + 1 - (row * 6);
				if(column == 0){
					column = 6;
					row -= 1;
				}
				// Setting every cell's position here is what columnTop and the explosion placement
				// in explodeStep later read.
				board[loop].setPosition(14 + (column - 1) * 24, 1 + (row * 24) - 24);
				board[loop].paint(bufferGraphics);
			}
		}
	}
	
	/**
	 * Loads all puzzle tile graphics.
	 */
	void loadPuzzleImages(){
		// Slots 1–4 are the four normal tiles and slot 0 is the tile for type-0 pieces.
		// spawnPieces and fillEmptyCells pick from slots 1–4, and the type-0 paths use slot 0.
		for(int loop = 1; loop < 5; loop++){
			try {
                puzzleImages[loop] = Image.createImage("/gamePuzzle/img_" + loop + ".png");
            } catch (IOException e) {
            }
		}
		try {
            puzzleImages[0] = Image.createImage("/gamePuzzle/img_5.png");
        } catch (IOException e) {
			
		}
	}


	/**
	 * Generates the next two puzzle tiles and places them in the preview area.
	 */
	void spawnPieces(){
        int type=0;
	    Random random = new Random();
		for(int loop = 0; loop < 2; loop++){
	        // type only decides, with a 1-in-4 chance, whether the piece becomes type variant + 4
	        // (5–8) or plain variant (1–4); variant picks the image. Only types above 4 start a
	        // flood in markGroups.
	        type=Math.abs(random.nextInt()) % 4 + 1;
		    int variant = Math.abs(random.nextInt()) % 4 + 1;
		    // The counter is reset inside the loop, so only the first of the two previews can
		    // become type 0.
		    if (cycleCount != 25){
		        if (type == 4)
				    pieces[loop] = new BlockSprite(puzzleImages[variant], variant + 4);
			    else
				    pieces[loop] = new BlockSprite(puzzleImages[variant], variant);
		    }else{
			    pieces[loop] = new BlockSprite(puzzleImages[0], 0);
			    cycleCount = 0;
            }
	    }
        
        cycleCount++;
		
		// The preview pair is drawn stacked at x 187, inside the next-piece box that drawCase
		// draws at x 175.
		pieces[0].setPosition(187, 36);
		pieces[1].setPosition(187, 60);
	}


	/**
	 * Converts the preview pieces into the current falling pair.
	 */
	void spawnFallingPair(){
		// New sprites are built from the preview's image and type, so spawnPieces can replace the
		// preview slots without touching the falling pair. Resetting fallStep makes fast drop
		// start slow for every pair.
		pieces[2] = new BlockSprite(pieces[0].getImage(), pieces[0].getType());
		pieces[3] = new BlockSprite(pieces[1].getImage(), pieces[1].getType());
		fallStep = baseStep;
	}
	
	/**
	 * Draws the preview and falling pieces, then the static board.
	 */
	void paintFrame(){
		// Pieces animate first, then the preview and falling pieces are drawn, and the board comes
		// last, which also re-positions every board cell.
		updatePieces();
		pieces[0].paint(bufferGraphics);
		pieces[1].paint(bufferGraphics);
		pieces[2].paint(bufferGraphics);
		pieces[3].paint(bufferGraphics);
		paintBoard();
	}
	
	/**
	 * Copies the falling sprites into the logical board when they land.
	 */
	void lockPieces(){
		// stepFrame runs on the cells already on the board, before this pair is added, so the new
		// cells do not get it on their landing turn.
		for(int loop = 0; loop < 78; loop++){
			if(board[loop] != null){
				board[loop].stepFrame();
			}
		}
		for(int loop = 2; loop < 4; loop++){
			// Screen position to cell: column = (x − 14) / 24 + 1, row = (y − 1) / 24 + 1, index =
			// row · 6 + column − 1. Example: x 86, y 265 gives column 4, row 12 and index 75.
			int column = ((pieces[loop].getX() - 14) / 24) + 1;
			int row = ((pieces[loop].getY() - 1) / 24) + 1;
			int block = ((row - 1) * 6) + 6 + column - 1;
			board[block] = new BlockSprite(pieces[loop].getImage(), pieces[loop].getType());
		}

		// Lets rotatePair's bottom-row branch run once for the next pair. Each landed pair also
		// earns one point, and the level goal is checked before any match is marked.
		floorTurnAllowed = true;
		score += 1;
		checkStageUnlock();

		// Both markers write into flags; either finding sets state 6/3, so run starts the
		// explosion sequence on its next pass.
		if (markBottomMatch()) {
			state = 6;
			subState = 3;
		}
		if (markGroups()) {
			state = 6;
			subState = 3;
		}
		// Each landing uses one timer step. At 0 the round counter rises, puzzleLeft extra blocks
		// are dropped in and loadNextStage restores the level's timer and counts. Example: on
		// level 1, after 10 landings, 10 blocks are added and timerLeft is 10 again.
		timerLeft--;
		if (timerLeft == 0) {
			turnCount++;
			fillEmptyCells(puzzleLeft);
			loadNextStage();
		}
	}


	/**
	 * Checks the cell to the left, in the lowest row the piece overlaps, or in the piece's own row
	 * while it is in the first visible row or above. Example: x 86 and y 49 (row 3) check index 20,
	 * and y 50 checks index 26.
	 */
	private boolean blockedLeft(BlockSprite piece) {
		int column = ((piece.getX() - 14) / 24) + 1;
		int row;
		if (((piece.getY() - 1) / 24) == 0) {
			row = ((piece.getY() - 1) / 24) + 1;
		} else {
			row = ((piece.getY() - 2) / 24) + 2;
		}
		int block = ((row - 1) * 6) + 6 + column - 1;
		if (board[block - 1] != null) {
			return true;
		}
		return false;
	}

	/**
	 * Mirror of blockedLeft with the same row choice, but it tests the cell to the right; for x 86
	 * and y 49 that is index 22. In the right column that cell belongs to the next row, so
	 * moveRight and rotatePair test the wall first.
	 */
	private boolean blockedRight(BlockSprite piece) {
		int column = ((piece.getX() - 14) / 24) + 1;
		int row;
		if (((piece.getY() - 1) / 24) == 0) {
			row = ((piece.getY() - 1) / 24) + 1;
		} else {
			row = ((piece.getY() - 2) / 24) + 2;
		}
		int block = ((row - 1) * 6) + 6 + column - 1;
		if (board[block + 1] != null) {
			return true;
		}
		return false;
	}

	/**
	 * Moves the pair one column left when neither piece is in the left column (x 14) and
	 * blockedLeft finds the leading cell free. The leading piece is the left piece of a horizontal
	 * pair or the lower piece of a vertical one.
	 */
	private void moveLeft() {
		if ((pieces[2].getX() != 14) && (pieces[3].getX() != 14)) {
			if (pieces[2].getX() < pieces[3].getX()) {
				if (!blockedLeft(pieces[2])) {
					pieces[2].move(-24, 0);
					pieces[3].move(-24, 0);
				}
			} else  if (pieces[2].getX() > pieces[3].getX()) {
				if (!blockedLeft(pieces[3])) {
					pieces[2].move(-24, 0);
					pieces[3].move(-24, 0);
				}
			}   else  if (pieces[2].getY() < pieces[3].getY()) {
			    if (!blockedLeft(pieces[3])) {
		            pieces[2].move(-24, 0);
		            pieces[3].move(-24, 0);
		        }
		    } else if (pieces[2].getY() > pieces[3].getY()) {
		        if (!blockedLeft(pieces[2])) {
		            pieces[2].move(-24, 0);
		            pieces[3].move(-24, 0);
		        }
		    }
		}
	}

	/**
	 * Same as moveLeft toward the right column at x 134, testing the right piece of a horizontal
	 * pair or the lower piece of a vertical one.
	 */
	private void moveRight() {
		if ((pieces[2].getX() != (14 + (5 * 24))) && (pieces[3].getX() != (14 + (5 * 24)))) {
			if (pieces[2].getX() < pieces[3].getX()) {
				if (!blockedRight(pieces[3])) {
					pieces[2].move(24, 0);
					pieces[3].move(24, 0);
				}
			} else  if (pieces[2].getX() > pieces[3].getX()) {
				if (!blockedRight(pieces[2])) {
					pieces[2].move(24, 0);
					pieces[3].move(24, 0);
				}
			} else  if (pieces[2].getY() < pieces[3].getY()) {
				if (!blockedRight(pieces[3])) {
					pieces[2].move(24, 0);
					pieces[3].move(24, 0);
				}
			} else if (pieces[2].getY() > pieces[3].getY()) {
				if (!blockedRight(pieces[2])) {
					pieces[2].move(24, 0);
					pieces[3].move(24, 0);
				}
			}
		}
	}
	
	/**
	 * run calls this on each pass while the fast-drop key is held, before playFrame. The extra
	 * step grows 1, 5, 9, 13, so after four passes the pair has moved 28 px beyond its normal
	 * fall. landOne and landPair compare with >= and snap the pieces back onto the stack.
	 */
	private void dropFaster() {
		pieces[2].setPosition(pieces[2].getX(),pieces[2].getY()+fallStep);
		pieces[3].setPosition(pieces[3].getX(),pieces[3].getY()+fallStep);
		fallStep += 4;
	}



	/**
	 * Rotates pieces[2] around pieces[3] in the order above, left, below, right. Wall, floor and
	 * blocked cases are tested first so the general turns never push pieces[2] outside the six
	 * columns. In those cases the pieces trade places and pieces[3] shifts sideways or by a row
	 * instead.
	 */
	private void rotatePair() {
		// Left wall with pieces[2] above: the general turn would put pieces[2] at x −10. Instead
		// pieces[2] takes pieces[3]'s cell and pieces[3] steps right, leaving pieces[2] on its
		// left; if the right cell is taken, pieces[3] steps up and pieces[2] ends below it.
		if (pieces[3].getX() == (14 + (0 * 24)) && pieces[2].getY() < pieces[3].getY()) {
			pieces[2].setPosition(pieces[3].getX(), pieces[3].getY());
			if (!blockedRight(pieces[3])) {
				pieces[3].move(24, 0);
			} else {
				pieces[3].move(0, -24);
			}
		}
		else if (pieces[3].getX() == (14 + (0 * 24)) && pieces[2].getY() > pieces[3].getY() && blockedRight(pieces[3])) {
			// Left wall, pieces[2] below and the right cell taken: the pieces swap vertically and
			// pieces[2] ends above. With the right cell free, the general below-case places
			// pieces[2] on the right.
			pieces[2].setPosition(pieces[3].getX(), pieces[3].getY());
			pieces[3].move(0, 24);
		}
		else if (pieces[3].getX() == (14 + (5 * 24)) && pieces[2].getY() > pieces[3].getY()) {
			// Right wall (x 134) with pieces[2] below: the general turn would put it at x 158.
			// Instead pieces[2] takes pieces[3]'s cell and pieces[3] steps left, or down when the
			// left cell is taken.
			pieces[2].setPosition(pieces[3].getX(), pieces[3].getY());
			if (!blockedLeft(pieces[3])) {
				pieces[3].move(-24, 0);
			}else {
				pieces[3].move(0, 24);
			}
		}
		else if (pieces[3].getX() == (14 + (5 * 24)) && pieces[2].getY() < pieces[3].getY() && blockedLeft(pieces[3])) {
			// Right wall, pieces[2] above and the left cell taken: the pieces swap vertically and
			// pieces[2] ends below.
			pieces[2].setPosition(pieces[3].getX(), pieces[3].getY());
			pieces[3].move(0, -24);
		}
		else if (pieces[3].getY() == (265) && pieces[2].getX() < pieces[3].getX()) {
			// Bottom row (y 265) with pieces[2] on the left. floorTurnAllowed allows this branch
			// once per pair.
			if (floorTurnAllowed) {
				// The general left-case would put pieces[2] at y 289, below the bottom row.
				// Instead pieces[2] takes pieces[3]'s cell and pieces[3] rises, so pieces[2] still
				// ends below it.
				pieces[2].setPosition(pieces[3].getX(), pieces[3].getY());
				pieces[3].move(0, -24);
				floorTurnAllowed = false;
			}
		}
		else if (pieces[2].getY() < pieces[3].getY()) {
			// General turns in rotation order. With pieces[2] above, it moves into the left cell
			// if that is free. Otherwise pieces[3] steps right and pieces[2] takes its old cell,
			// or pieces[3] steps up when both sides are taken.
			if (!blockedLeft(pieces[3]) ) {
				pieces[2].setPosition(pieces[3].getX() - 24, pieces[3].getY());
			} else if (!blockedRight(pieces[3])) {
				pieces[2].setPosition(pieces[3].getX(), pieces[3].getY());
				pieces[3].move(24, 0);
			} else {
				pieces[2].setPosition(pieces[3].getX(), pieces[3].getY());
				pieces[3].move(0, -24);
			}
		}
		else if (pieces[2].getX() < pieces[3].getX()) {
			// pieces[2] on the left moves directly below pieces[3].
			pieces[2].setPosition(pieces[3].getX(), pieces[3].getY() + 24);
		}
		else if (pieces[2].getY() > pieces[3].getY()) {
			// With pieces[2] below, it moves into the right cell if that is free. Otherwise
			// pieces[3] steps left with pieces[2] on its right, or pieces[3] steps down with
			// pieces[2] above when both sides are taken.
			if (!blockedRight(pieces[3]) ) {
				pieces[2].setPosition(pieces[3].getX() + 24, pieces[3].getY());
			}else if (!blockedLeft(pieces[3])) {
				pieces[2].setPosition(pieces[3].getX(), pieces[3].getY());
				pieces[3].move(-24, 0);
			} else {
				pieces[2].setPosition(pieces[3].getX(), pieces[3].getY());
				pieces[3].move(0, 24);
			}
		}
		else if (pieces[2].getX() > pieces[3].getX()) {
			// pieces[2] on the right moves directly above pieces[3], which completes the cycle.
			pieces[2].setPosition(pieces[3].getX(), pieces[3].getY() - 24);
		}
	}
	
	/**
	 * Animates the loose sprites that are still visible on screen.
	 */
	public void updatePieces(){
		for(int loop = 0; loop < 78; loop++){
			if(board[loop] != null){
				board[loop].animate();
			}
		}
		for(int loop = 0; loop < 4; loop++){
			pieces[loop].animate();
		}
	}
	
	/**
	 * Any release clears keyHeld, which ends fast drop in run; fallStep is reset only when the
	 * released key's name is DOWN.
	 */
	protected void keyReleased(int key){
		if(getKeyName(key).equals("DOWN")){
			fallStep = baseStep;
		}
		keyHeld = 0;
	}
	
	/**
	 * Clears the off-screen buffer at the start of each rendering pass.
	 */
	public void clearFrame(){
		bufferGraphics.setColor(0xFFFFFF);
		bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
		
		bufferGraphics.drawImage(background,0, 0, 0);
	}
	
	/**
	 * Draws the completed off-screen buffer to the physical display.
	 */
	public void paint(Graphics g){
		// The platform calls this after repaint(). It only copies the buffer, so each screen must
		// finish drawing into bufferGraphics before it calls repaint().
		g.drawImage(buffer, 0, 0, 0);
	}
	
	/**
	 * Renders one gameplay frame.
	 */
	public void playFrame(){
		// dropPieces runs after the case back is drawn and before the pieces, so a landing during
		// this pass already shows in its locked cells. caseTop is drawn over the pieces so they
		// appear inside the case.
		clearFrame();
		drawCase();
		dropPieces();
		paintFrame();
		bufferGraphics.drawImage(caseTop,10,0,0);
		drawHud();
		drawMenuButtons();
		repaint();
	}
	
	/**
	 * Draws the score panel.
	 */
	public void drawScore(){
		// Each value is drawn four times in black with small offsets, then once in yellow, to give
		// an outline. The number is right-aligned at about x 235.
		int drawPosX = 165;
		int drawPosY = 252;
		bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));
		bufferGraphics.setColor(0);
		bufferGraphics.drawImage(scoreImage, drawPosX, drawPosY, 0);
		bufferGraphics.drawString(Long.toString(score), (235+2), (drawPosY + scoreImage.getHeight() + 1) + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(score), 235, drawPosY + scoreImage.getHeight() + 1 - 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(score), (235+2), drawPosY + scoreImage.getHeight() + 1 + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(score), 235, drawPosY + scoreImage.getHeight() + 1 + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.setColor(0xFFFF00);
		bufferGraphics.drawString(Long.toString(score), (235+1), drawPosY + scoreImage.getHeight() + 1, Graphics.TOP | Graphics.RIGHT);
	}
	
	public void drawNextLabel(){
		bufferGraphics.drawImage(nextImage, 160, 8, 0);
	}
	
	/**
	 * Same outlined digits as drawScore, for currentLevel under the level label at y 100.
	 */
	public void drawLevel(){
		int drawPosX = 165;
		int drawPosY = 100;
		bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));
		bufferGraphics.setColor(0);
		bufferGraphics.drawImage(levelImage, drawPosX, drawPosY, 0);
		bufferGraphics.drawString(Long.toString(currentLevel), (235+2), (drawPosY + levelImage.getHeight() + 1) + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(currentLevel), 235, drawPosY + levelImage.getHeight() + 1 - 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(currentLevel), (235+2), drawPosY + levelImage.getHeight() + 1 + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(currentLevel), 235, drawPosY + levelImage.getHeight() + 1 + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.setColor(0xFFFF00);
		bufferGraphics.drawString(Long.toString(currentLevel), (235+1), drawPosY + levelImage.getHeight() + 1, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Same scheme for timerLeft, under the timer label at y 145.
	 */
	public void drawTimer(){
		int drawPosX = 165;
		int drawPosY = 145;
		bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));
		bufferGraphics.setColor(0);
		bufferGraphics.drawImage(timerImage, drawPosX, drawPosY, 0);
		bufferGraphics.drawString(Long.toString(timerLeft), (235+2), (drawPosY + timerImage.getHeight() + 1) + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(timerLeft), 235, drawPosY + timerImage.getHeight() + 1 - 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(timerLeft), (235+2), drawPosY + timerImage.getHeight() + 1 + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(timerLeft), 235, drawPosY + timerImage.getHeight() + 1 + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.setColor(0xFFFF00);
		bufferGraphics.drawString(Long.toString(timerLeft), (235+1), drawPosY + timerImage.getHeight() + 1, Graphics.TOP | Graphics.RIGHT);
	}
	
	/**
	 * Same scheme for puzzleLeft, under the puzzle label at y 190.
	 */
	public void drawPuzzleCount(){
		int drawPosX = 165;
		int drawPosY = 190;
		bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));
		bufferGraphics.setColor(0);
		bufferGraphics.drawImage(puzzleText, drawPosX, drawPosY, 0);
		bufferGraphics.drawString(Long.toString(puzzleLeft), (235+2), (drawPosY + puzzleText.getHeight() + 1) + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(puzzleLeft), 235, drawPosY + puzzleText.getHeight() + 1 - 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(puzzleLeft), (235+2), drawPosY + puzzleText.getHeight() + 1 + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.drawString(Long.toString(puzzleLeft), 235, drawPosY + puzzleText.getHeight() + 1 + 1, Graphics.TOP | Graphics.RIGHT);
		bufferGraphics.setColor(0xFFFF00);
		bufferGraphics.drawString(Long.toString(puzzleLeft), (235+1), drawPosY + puzzleText.getHeight() + 1, Graphics.TOP | Graphics.RIGHT);
	}
	
	/**
	 * Needs the images from loadStageImages and nextImage from loadCaseImages. playStageFrame
	 * loads the stage images on ready frame 1, before the first drawHud call.
	 */
	private void drawHud(){
		drawScore();
		drawNextLabel();
		drawLevel();
		drawTimer();
		drawPuzzleCount();
	}
	
	/**
	 * Always fills the fixed 240 × 320 area, whatever the canvas size.
	 */
	public void fillBlack(){
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0,0,240,320);
	}
	
	/**
	 * Draws the board behind the ready countdown. readyFrame is already 1 on the first pass
	 * because run increments it first, so the HUD images load before drawHud needs them.
	 */
	private void playStageFrame() {
		clearFrame();
		drawCase();
		paintFrame();
		bufferGraphics.drawImage(caseTop, 10, 0, 0);
		if (readyFrame == 1){
			loadStageImages();
		}
		drawHud();
		drawReadyCount();
		repaint();
	}
	
	private void loadStageImages(){
	    try {
			levelImage = Image.createImage("/gameStart/level.png");
			menuButton = Image.createImage("/gameStart/menu.png");
			pauseSign = Image.createImage("/gameStart/pause_sign.png");
			puzzleText = Image.createImage("/gameStart/puzzle.png");
			scoreImage = Image.createImage("/gameStart/score.png");
			timerImage = Image.createImage("/gameStart/timer.png");
		} catch (Exception e) {
		}
	}	
	
	/**
	 * Timeline in readyFrame passes: 1–9 READY rises from y 139 to 131, 10–14 it holds at 130,
	 * 15–24 FIGHT rises from y 135 to 126, and at 25 game music starts and play begins in state 5.
	 * Each sound plays once, at frames 1 and 15.
	 */
	private void drawReadyCount(){
		if(readyFrame < 10){
			if(readyFrame == 1){
				sound.playReadySound();
			}
			bufferGraphics.drawImage(readyImage,(240-readyImage.getWidth())/2,140 - readyFrame,0);
		}else if(readyFrame < 15){
			bufferGraphics.drawImage(readyImage,(240-readyImage.getWidth())/2,140 -10,0);
		}else if(readyFrame < 25){
			if(readyFrame == 15){
				sound.playFightSound();
			}
			bufferGraphics.drawImage(fightImage,(240-fightImage.getWidth())/2, 150 - readyFrame,0);
		}else{
			sound.playGameMusic();
			state = 5;
			subState = 2;
		}
	}
	
	/**
	 * run increments gameOverFrame before each call, so the first pass is frame 1. Frames 1–4
	 * slide the cover down to y −304, −288, −256 and −192 as scaleStep doubles from 16, and from
	 * frame 5 it sits at 0. The game-over image drops from y 88 to 85 during frames 5–8 and stays
	 * at 85 otherwise.
	 */
	private void drawGameOver(){
		clearFrame();
		drawCase();
		paintFrame();
		bufferGraphics.drawImage(caseTop,10,0,0);
		drawNextLabel();
		
		if(gameOverFrame < 5){
			bufferGraphics.drawImage(coverImage, 0, -320 + scaleStep, 0);
			scaleStep *= 2;
		}else{
			if(gameOverFrame == 5){
				sound.playOverSound();
				bufferGraphics.drawImage(coverImage, 0, 0, 0);
			}else{
				bufferGraphics.drawImage(coverImage, 0, 0, 0);
			}
		}
		if(gameOverFrame > 4 && gameOverFrame < 9){
			if(gameOverFrame == 7){
				sound.playGameOverSound();
			}
			bufferGraphics.drawImage(gameOverImage, (240-gameOverImage.getWidth())/2,
			    93 - gameOverFrame,0);
		}else{
			bufferGraphics.drawImage(gameOverImage, (240-gameOverImage.getWidth())/2,
			    85,0);
		}
		if(gameOverFrame >= 10){
			int hiScorePointY = 200;
			bufferGraphics.drawImage(scoreFrame,(240-scoreFrame.getWidth())/2,hiScorePointY,0);
			bufferGraphics.drawImage(hiScoreImage,(240-hiScoreImage.getWidth())/2,hiScorePointY,0);
			bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));
			bufferGraphics.setColor(0);
			// The score is right-aligned at the right edge of the hi-score image, 30 px below its
			// top, with the same four-offset black outline.
			bufferGraphics.drawString(Long.toString(score), (240-hiScoreImage.getWidth())/2 + hiScoreImage.getWidth() + 1,
			    hiScorePointY + 30 + 1, Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(Long.toString(score), (240-hiScoreImage.getWidth())/2 + hiScoreImage.getWidth() - 1,
			    hiScorePointY + 30 - 1, Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(Long.toString(score), (240-hiScoreImage.getWidth())/2 + hiScoreImage.getWidth() - 1,
			    hiScorePointY + 30 + 1, Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(Long.toString(score), (240-hiScoreImage.getWidth())/2 + hiScoreImage.getWidth() + 1,
			    hiScorePointY + 30 - 1, Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.setColor(0xFFFF00);
			bufferGraphics.drawString(Long.toString(score), (240-hiScoreImage.getWidth())/2 + hiScoreImage.getWidth(),hiScorePointY + 30, Graphics.TOP | Graphics.RIGHT);
			
			// Name entry is offered only when the score beats the tenth entry in row 0, the
			// ranking that is stored and shown.
			if(score <= recordScores[0][9]){
				int anyPressPointY = 280;
				
				// (gameOverFrame − 10) / 5 is 0 for frames 10–14 and 1 for frames 15–19, so the
				// prompt shows for half of each 10-frame loop.
				if((gameOverFrame - 10) / 5 == 0){
					bufferGraphics.drawImage(anyPressImage,(240-anyPressImage.getWidth())/2,anyPressPointY,0);
				}
			}else{
				// The name box is a black 52 × 24 outline at (156, 271) with three yellow insets
				// and an inner black line. The letters sit 15 px apart from x 163.
				bufferGraphics.drawImage(inputIdImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
				
				bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
				int idEditBoxPointX = 163;
				int idEditBoxPointY = 273;
				
				bufferGraphics.setColor(0);
				bufferGraphics.drawRect(idEditBoxPointX - 7, idEditBoxPointY - 2,
				    13 * 4, 6 * 4);
				bufferGraphics.setColor(0xFFFF00);
				int i;
				for(i = 1; i < 4; i++)
				    bufferGraphics.drawRect(idEditBoxPointX - 7 + i, idEditBoxPointY - 2 + i,
				        13 * 4 - i * 2, 6 * 4 - i * 2);
				bufferGraphics.setColor(0);
				bufferGraphics.drawRect(idEditBoxPointX - 7 + i, idEditBoxPointY - 2 + i,
				    13 * 4 - i * 2, 6 * 4 - i * 2);
				
				// The letter under nameCursor blinks on the same half-cycle as the prompt; the
				// other letters are always drawn.
				for(i = 0; i < 3; i++) {
                    if ((nameCursor != i)
                            || ((((gameOverFrame - 10) / 5) == 0))) {
                        bufferGraphics.setColor(0);
                        bufferGraphics.drawString(String.valueOf(nameLetters[i]),
                                idEditBoxPointX + i * 15 + 1, idEditBoxPointY
                                        + 1, 0);
                        bufferGraphics.drawString(String.valueOf(nameLetters[i]),
                                idEditBoxPointX + i * 15 - 1, idEditBoxPointY
                                        - 1, 0);
                        bufferGraphics.drawString(String.valueOf(nameLetters[i]),
                                idEditBoxPointX + i * 15 - 1, idEditBoxPointY
                                        + 1, 0);
                        bufferGraphics.drawString(String.valueOf(nameLetters[i]),
                                idEditBoxPointX + i * 15 + 1, idEditBoxPointY
                                        - 1, 0);
                        bufferGraphics.setColor(0xFFFF00);
                        bufferGraphics.drawString(String.valueOf(nameLetters[i]),
                                idEditBoxPointX + i * 15, idEditBoxPointY, 0);
                    }
                }
			}
		}
		repaint();
	}
	/**
	 * 加载动画图片.
	 */
	public void loadBoomImages(){
        try {
			boomImage = Image.createImage("/gamePuzzle/img_boom_puzzle.png");
			// All 78 explosions share one image. If the image fails to load, no explosion sprites
			// are created.
			for(int i = 0; i < 78; i++){
				explosions[i] = new Explosion(boomImage);
			}
		} catch (Exception e) {	
		}
        
        
    }
	
	/**
	 * @return boolean 若棋盘上有万能块(类型0),标记它以及与其下方方块同色的所有方块,并返回true,
	 * 无,返回false.
	 */
	boolean markBottomMatch(){
		int total = 0;
		// Scanning by index meets the topmost, then leftmost, type-0 cell first, and the return
		// handles only that one per call. Example: a type-0 cell at 40 with cell 46 below it of
		// base type 3 marks every base-type-3 cell. In the bottom row (index 72 or more) only the
		// type-0 cell itself is marked.
		for(int loop = 0; loop < 78; loop++){
			if((board[loop] != null) && (board[loop].getType() == 0)){
				flags[loop] = 1;
				//取第一个出现的颜色图标到尾寻找相同颜色的图标
				if(loop < 72){
					int code = board[loop + 6].getBaseType();
					for(int scan = 0; scan < 78; scan++){
						if((board[scan] != null) && (board[scan].getBaseType() == code)){
							flags[scan] = 1;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 标记消除标记 方块图标 : flags[loop] = 1 , 未被扫描的图标 : flage[loop] = -1
	 * @return boolean 若有足够图标,则标记消除位置并返回true,反之返回false.
	 */
	boolean markGroups(){
		// Only cells of a type above 4 start a flood, so plain blocks are removed only by a flood
		// that began at such a cell or by markBottomMatch. The second loop also reports marks left
		// by markBottomMatch during the same landing, because only removeMarked and resetFlags
		// clear flags.
		for(int loop = 0; loop < 78; loop++){
			if((board[loop] != null) && (board[loop].getType() > 4)){
				floodMark(loop);
			}
		}
		for(int loop = 0; loop < 78; loop++){
			if(flags[loop] == 1){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 标记消除标记
	 * @param loop 棋盘格索引
	 */
	void floodMark(int loop){
		int code = board[loop].getBaseType();
		// A cell is marked only if at least one in-bounds neighbour has the same base type and is
		// not frame-active, so a lone trigger cell marks nothing. The bounds tests keep index ± 1
		// inside the same row (columns 0 and 5) and index ± 6 inside rows 0–12.
		if (
		(loop > 5 && (board[loop - 6] != null && (board[loop - 6].getBaseType() == code) && !board[loop - 6].isFrameActive())) // 上
		|| (loop % 6 != 0 && (board[loop - 1] != null && (board[loop - 1].getBaseType() == code) && !board[loop - 1].isFrameActive())) // 左
		|| (loop % 6 != 5 && (board[loop + 1] != null && (board[loop + 1].getBaseType() == code) && !board[loop + 1].isFrameActive())) // 右
		|| (loop < 72 && (board[loop + 6] != null && (board[loop + 6].getBaseType() == code) && !board[loop + 6].isFrameActive())) // 下
		) {
		} else {
			return;
		}

		flags[loop] = 1;

		// Spreading: a matching, unvisited (−1), non-active neighbour is marked and flooded in
		// turn. An unvisited neighbour whose isFrameActive() is true is marked whatever its base
		// type, but the flood does not continue from it. The −1 test keeps the flood from
		// re-entering cells it has already marked, which bounds the recursion.
		if (loop > 5) {
			if ((board[loop - 6] != null && (flags[loop - 6] == -1) && (board[loop - 6].getBaseType() == code) && !board[loop - 6].isFrameActive())) {
				flags[loop - 6] = 1;
				floodMark(loop - 6);
			} else if ((board[loop - 6] != null && (flags[loop - 6] == -1) && (board[loop - 6].isFrameActive()))) {
				flags[loop - 6] = 1;
			}
		}
		if (loop % 6 != 0) {
			if ((board[loop - 1] != null && (flags[loop - 1] == -1) && (board[loop - 1].getBaseType() == code) && !board[loop - 1].isFrameActive())) {
				flags[loop - 1] = 1;
				floodMark(loop - 1);
			} else if ((board[loop - 1] != null && (flags[loop - 1] == -1) && (board[loop - 1].isFrameActive()))) {
				flags[loop - 1] = 1;
			}
		}
		if (loop % 6 != 5) {
			if ((board[loop + 1] != null && (flags[loop + 1] == -1) && (board[loop + 1].getBaseType() == code) && !board[loop + 1].isFrameActive())) {
				flags[loop + 1] = 1;
				floodMark(loop + 1);
			} else if ((board[loop + 1] != null && (flags[loop + 1] == -1) && (board[loop + 1].isFrameActive()))) {
				flags[loop + 1] = 1;
			}
		}
		if (loop < 72) {
			if ((board[loop + 6] != null && (flags[loop + 6] == -1) && (board[loop + 6].getBaseType() == code) && !board[loop + 6].isFrameActive())) {
				flags[loop + 6] = 1;
				floodMark(loop + 6);
			} else if ((board[loop + 6] != null && (flags[loop + 6] == -1) && (board[loop + 6].isFrameActive()))) {
				flags[loop + 6] = 1;
			}
		}
	}
	
	/**
	 * Clears the flagged cells, then resets every flag to −1, which floodMark needs as its
	 * unvisited mark during the next wave.
	 */
	void removeMarked(){
		for(int loop = 0; loop < 78; loop++){
			if(flags[loop] == 1){
				board[loop] = null;
			}
		}
		resetFlags();
	}
	
	/**
	 * 方块下落填补空位
	 */
	void dropCells(){
		for(int loop = 0; loop < 78 - 6; loop++){
			// Each move of one block down one row restarts the scan through a recursive call, so
			// the method returns only when no block has an empty cell directly below it. Example:
			// a lone block in row 5 of an empty column reaches row 12 after seven moves.
			if((board[loop] != null) && (board[loop + 6] == null)){
					board[loop + 6] = board[loop];
					board[loop] = null;
					dropCells();
			}
		}
	}
	
	/**
	 * 重置标记
	 */
	void resetFlags(){
		for(int loop = 0; loop < 78; loop++){
			flags[loop] = -1;
		}
	}

	/**
	 * @param boomCount
	 * 记录动画个数
	 */
	public void drawExplosions(int boomCount){
		clearFrame();
		drawCase();
		paintFrame();
		bufferGraphics.drawImage(caseTop, 10, 0, 0);
		for(int loop = 0; loop < boomCount; loop++){
			explosions[loop].paint(bufferGraphics);
		}
		repaint();
	}

	/**
	 * Points per removed block: 10, doubled once for each chain step above 1, so multipliers 1, 2,
	 * 3 and 4 give 10, 20, 40 and 80.
	 */
	private int scoreUnit() {
		int unit = 10;
		for (int loop = 1; loop < comboMultiplier; loop++) {
			unit *= 2;
		}
		return unit;
	}

	/**
	 * Removes the marked blocks, plays their explosions and handles chained combos.
	 */
	public void explodeStep(){
		// On explosion frame 0 the flagged blocks are scored and removed. Later frames advance the
		// animations until the last one returns -1; then blocks fall and matching runs again. A
		// new match raises comboMultiplier and stays in state 6/3. Setting explodeFrame to -1 lets
		// the increment in run() bring it back to 0 for the next removal.
		int step = 0;
		//显示动画
		if(explodeFrame == 0){
			// Frame 0: each flagged cell takes the next explosion sprite, placed 24 px up and left
			// of the cell, and adds scoreUnit() to score. Example: four blocks at multiplier 2 add
			// 80. On levels without the timer penalty each block also lowers puzzleLeft, and
			// reaching 0 reconfigures the stage and sets stageCleared.
			for(int loop = 0; loop < 78; loop++){
				if(flags[loop] == 1){
					explosions[explosionCount++].setPosition(
							board[loop].getX() - 24,
							board[loop].getY() - 24);
					puzzleCount++;
					score += scoreUnit();
					if (!countsDown)
						puzzleLeft--;
					if (puzzleLeft <= 0) {
						loadNextStage();
						stageCleared = true;
					}
				}
			}
			// Cells are removed only after the loop has read their positions for the explosion
			// sprites; paintBoard then redraws the board without them.
			removeMarked();
			paintBoard();
		}else{
			// All sprites in use advance together on each pass, so the value returned by the last
			// one, −1 at the end of its animation, ends the wave.
			for(int loop = 0; loop < explosionCount; loop++){
				step = explosions[loop].nextFrame();
			}
		}
		//帧停止
		if(step == -1){
			for(int loop = 0; loop < 78; loop++){
				explosions[loop].setFrame(0);
			}
			dropCells();
			paintBoard();
			// When the settled board forms no new group, the chain ends: its length is counted for
			// the level goals, the goals are checked, the multiplier returns to 1 and game music
			// resumes.
			if(!markGroups()){
				state = 5;
				if (comboMultiplier == 2) {
					combo2Count++;
				} else if (comboMultiplier == 3) {
					combo3Count++;
				} else if (comboMultiplier == 4) {
					combo4Count++;
				}
				checkStageUnlock();
				comboMultiplier = 1;
				sound.playGameMusic();
				System.gc();
			}else{
				comboMultiplier++;
			}
			explodeFrame = -1;
			explosionCount = 0;
		}else{
			drawExplosions(explosionCount);
		}
		drawHud();
		drawCombo();
	}
	
	/**
	 * Drawn only during a chain. The number and the combo image rise 2 px per explosion frame from
	 * y 242; the number is right-aligned just left of the image and drawn green over a black
	 * outline.
	 */
	private void drawCombo() {
		if (comboMultiplier != 1) {
			int comboPosX = 145;
			int comboPosY = 202 + 4 * 10;
			bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			bufferGraphics.setColor(0);
			bufferGraphics.drawString(
			    Integer.toString(comboMultiplier),
			    comboPosX - comboImage.getWidth() - 2 + 1,
			    comboPosY - 2 * explodeFrame + 1,
			    Graphics.BOTTOM | Graphics.RIGHT
			);
			bufferGraphics.drawString(
			    Integer.toString(comboMultiplier),
			    comboPosX - comboImage.getWidth() - 2 - 1,
			    comboPosY - 2 * explodeFrame - 1,
			    Graphics.BOTTOM | Graphics.RIGHT
			);
			bufferGraphics.drawString(
			    Integer.toString(comboMultiplier),
			    comboPosX - comboImage.getWidth() - 2 + 1,
			    comboPosY - 2 * explodeFrame + 1,
			    Graphics.BOTTOM | Graphics.RIGHT
			);
			bufferGraphics.drawString(
			    Integer.toString(comboMultiplier),
			    comboPosX - comboImage.getWidth() - 2 - 1,
			    comboPosY - 2 * explodeFrame + 1,
			    Graphics.BOTTOM | Graphics.RIGHT
			);
			bufferGraphics.setColor(0x00FF00);
			bufferGraphics.drawString(
			    Integer.toString(comboMultiplier),
			    comboPosX - comboImage.getWidth() - 2,
			    comboPosY - 2 * explodeFrame,
			    Graphics.BOTTOM | Graphics.RIGHT
			);
			
			bufferGraphics.drawImage(comboImage,comboPosX,comboPosY - 2 * explodeFrame,Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
	
	/**
	 * One resource group loads per frame during frames 0–14 while the bar grows 12 px per frame,
	 * to 168 px at frame 14. The order matters: records load before the SoundPlayer, which takes
	 * soundOn; puzzle images (frame 4) load before spawnPieces (6), which uses them; spawnPieces
	 * runs before spawnFallingPair (7) and placeNextPieces (8). Frames 15–19 show the logo, and
	 * from frame 20 playMenuMusic is called on every pass until the menu appears at 35.
	 */
	private void drawIntro(){
		fillBlack();

		if (introFrame < 15) {
			bufferGraphics.drawImage(loadingImage, 0,0, 0);
			bufferGraphics.setColor(0xF88203);
			bufferGraphics.fillRect(30, 194, 12 * introFrame, 5);
	    	bufferGraphics.setColor(0xF82603);
			bufferGraphics.fillRect(30, 200, 12 * introFrame, 3);
	    	
			if(introFrame == 1){
				loadRecords();
				sound = new SoundPlayer(soundOn);
			}
			if(introFrame == 2){
				loadReadyImages();
			}
			if(introFrame == 3){
				loadCaseImages();
			}
			if(introFrame == 4){
				loadPuzzleImages();
			}
			if(introFrame == 5){
				loadMainMenuImages();
			}
			if(introFrame == 6){
				spawnPieces();
			}
			if(introFrame == 7){
				spawnFallingPair();
			}
			if(introFrame == 8){
				placeNextPieces();
			}
			if(introFrame == 9){
				resetFlags();
			}
			if(introFrame == 10){
				loadBoomImages();
			}
			if(introFrame == 11){
				loadCoverImages();
			}
			if(introFrame == 12){
				loadAboutImages();
			}
			if(introFrame == 13){
				loadHelpImages();
			}
			if(introFrame == 14){
				loadHiScoreImages();
			}
		}
		if(introFrame >= 15 && introFrame < 20){
			bufferGraphics.setColor(0xFFFFFF);
			bufferGraphics.fillRect(0,0,getWidth(),getHeight());
			bufferGraphics.drawImage(logoImage,(240-logoImage.getWidth())/2,(320-logoImage.getHeight())/2,0);
			
		}
		if(introFrame >= 20){
			bufferGraphics.setColor(0xFFFFFF);
		    bufferGraphics.fillRect(0,0,getWidth(),getHeight());
		    sound.playMenuMusic();
		    bufferGraphics.drawImage(logoImage,(240-logoImage.getWidth())/2,(320-logoImage.getHeight())/2,0);
		}
		repaint();
	}
	
	/**
	 * menuBlink cycles 0–7. Frames 0–3 and 4–7 draw the arrows 2 px apart and the side markers 5
	 * px apart, which gives a small bounce. The up arrow is hidden at item 0 and the down arrow at
	 * item 5, the ends of the six entries. The text notice is drawn only while paid is false.
	 */
	private void drawMenu(){
		fillBlack();
		bufferGraphics.drawImage(menuGround,0,0,0);
		
		bufferGraphics.drawImage(menuTexts[menuIndex],
			(240-menuTexts[menuIndex].getWidth())/2,258,  0);
		
		bufferGraphics.setColor(0xFFFF00);
		if (!paid) {
			bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
			bufferGraphics.drawString("初次游戏需发短信注册(1.5元/条)", 1, 318, Graphics.BOTTOM | Graphics.LEFT);
		}
		
		switch(menuBlink){
		case 0:
		case 1:
		case 2:
		case 3:
			if(menuIndex != 0){
				bufferGraphics.drawImage(arrowUp,(240-arrowUp.getWidth())/2,
					243,  0);
			}
			if(menuIndex != 5){
				bufferGraphics.drawImage(arrowDown,(240-arrowDown.getWidth())/2,
					285,  0);
			}
			
			bufferGraphics.drawImage(menuPoint,50, 264,  0);
			bufferGraphics.drawImage(menuPoint,182,264,  0);
			
			menuBlink++;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			if(menuIndex != 0){
				bufferGraphics.drawImage(arrowUp,(240-arrowUp.getWidth())/2,
					241,  0);
			}
			if(menuIndex != 5){
				bufferGraphics.drawImage(arrowDown,(240-arrowDown.getWidth())/2,
					287,  0);
			}
			
			bufferGraphics.drawImage(menuPoint,55,264,  0);
			bufferGraphics.drawImage(menuPoint,177,264,  0);
			
			menuBlink++;
			if(menuBlink == 8){
				menuBlink = 0;
			}
			break;
		}
		
		repaint();
	}

	/**
	 * Scanning by index meets the topmost occupied cell of the column first, so this returns its
	 * row (0–12), or 13 for an empty column. Example: column 2 with cells 62 and 68 filled returns
	 * 10.
	 */
	int findColumnRow(int column){
		for (int loop = 0; loop < 78; loop++){
			if ((board[loop] != null) && ((loop % 6) == column)){
				return (loop / 6);
			}
		}
		return 13;
	}

	int countEmpty(){
		int result = 0;
		for (int loop = 0; loop < 78; loop++){
			if (board[loop] == null){
				result++;
			}
		}
		return result;
	}

	/**
	 * Asking for more blocks than there are empty cells sets game over (state 7) and fills what
	 * room is left. Each pass picks the column with the most room, the largest findColumnRow; ties
	 * keep the column met first in the order 0, 1, 2, 4, 5, 3. A block of random base 1–4 goes
	 * just above that column's top, and a column whose top is row 0 gets nothing that pass.
	 */
	void fillEmptyCells(int amount){
		if (amount > countEmpty()){
			state = 7;
			amount = countEmpty();
		}
		Random random = new Random();
		
		do{
			int column = 0;
			if(findColumnRow(column) < findColumnRow(1)){
				column = 1;
			}
			if(findColumnRow(column) < findColumnRow(2)){
				column = 2;
			}
			if(findColumnRow(column) < findColumnRow(4)){
				column = 4;
			}
			if(findColumnRow(column) < findColumnRow(5)){
				column = 5;
			}
			if(findColumnRow(column) < findColumnRow(3)){
				column = 3;
			}
			
			// Example: an empty column 1 gives row 13, so the new block goes to index 1 + 12 · 6 =
			// 73, in the bottom row.
			if(findColumnRow(column) != 0){
				int variety = Math.abs(random.nextInt() % 4) + 1;
				board[column + (findColumnRow(column) - 1) * 6] =
				        new BlockSprite(puzzleImages[variety], variety, 5);
				amount--;
			}
		}while((amount != 0));
		
		paintBoard();
	}

    /**
     * Reapplies the current level's settings without clearing the progress counters; it runs when
     * a timer round ends and when a level's block quota is used up.
     */
    void loadNextStage() {
		setupStage(false);
	}

	/**
	 * Shared setter for setupStage; resetStats zeroes the counters that checkStageUnlock and
	 * drawStats read.
	 */
	private void configureStage(int initialTimer, int initialPuzzles, boolean countdown, boolean resetStats) {
		timerLeft = initialTimer;
		puzzleLeft = initialPuzzles;
		if (resetStats) {
			turnCount = 0;
			puzzleCount = 0;
			combo2Count = 0;
			combo3Count = 0;
			combo4Count = 0;
		}
		// stageCleared is always cleared here, which is why explodeStep sets it only after calling
		// loadNextStage.
		stageCleared = false;
		countsDown = countdown;
	}

	/**
	 * Each level sets its timer, block count and counting mode, then loads
	 * /groundGroup/background<level>.9 and calls System.gc(). Levels 3, 5 and 8–11 count blocks
	 * down; levels 1, 2, 4, 6, 7 and 12 add blocks when the timer runs out. A level outside 1–12
	 * changes nothing.
	 */
	void setupStage(boolean resetStats) {
		switch (currentLevel) {
        case 1:
			configureStage(10, 10, true, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
			break;
        case 2:
			configureStage(5, 5, true, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
			break;
        case 3:
			configureStage(50, 100, false, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
			break;
        case 4:
			configureStage(10, 15, true, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
			break;
        case 5:
			configureStage(50, 100, false, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
			break;
        case 6:
			configureStage(10, 15, true, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
			break;
        case 7:
			configureStage(10, 15, true, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
			break;
        case 8:
			configureStage(100, 150, false, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
			break;
        case 9:
			configureStage(100, 200, false, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
			break;
        case 10:
			configureStage(10, 30, false, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
                    break;
        case 11:
			configureStage(10, 40, false, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
                    break;
        case 12:
			configureStage(10, 25, true, resetStats);
			try {
				background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
			} catch (Exception e) {
			}
			System.gc();
			break;
		}
	}

	/**
	 * Called after every landing and at the end of each chain. Example: on level 1, once turnCount
	 * has reached 5 the next check passes. With unlockedLevel 0 this saves 1 to record 2,
	 * configures level 2 with fresh counters (timer 5, 5 blocks) and sets state 6/7 for the
	 * banner. Replaying a level that is already unlocked advances without saving.
	 */
	void checkStageUnlock() {
		boolean levelUp = false;
		if (currentLevel == 1 && turnCount >= 5) {
			levelUp = true;
		} else if (currentLevel == 2 && turnCount >= 10) {
			levelUp = true;
		} else if (currentLevel == 3 && stageCleared) {
			levelUp = true;
		} else if (currentLevel == 4 && puzzleCount >= 100 && combo2Count >= 2) {
			levelUp = true;
		} else if (currentLevel == 5 && stageCleared && combo2Count >= 3) {
			levelUp = true;
		} else if (currentLevel == 6 && puzzleCount >= 150 && combo2Count >= 3 && combo3Count >= 2) {
			levelUp = true;
		} else if (currentLevel == 7 && puzzleCount >= 200 && combo2Count >= 4 && combo3Count >= 3) {
			levelUp = true;
		} else if (currentLevel == 8 && stageCleared && combo2Count >= 5) {
			levelUp = true;
		} else if (currentLevel == 9 && stageCleared && combo2Count >= 3 && combo3Count >= 2) {
			levelUp = true;
		} else if (currentLevel == 10 && puzzleCount >= 200 && combo2Count >= 10 && combo3Count >= 4) {
			levelUp = true;
		} else if (currentLevel == 11 && puzzleCount >= 300 && combo3Count >= 4 && combo4Count >= 2) {
			levelUp = true;
		} else if (currentLevel == 12 && score >= 99999 && !secretUnlocked) {
            // On level 12, reaching 99999 points saves 21 as the unlocked level and shows the
            // ending banner. secretUnlocked makes this happen once, and resetGame does not clear
            // it.
            secretUnlocked = true;
			state = 6;
			subState = 8;
			unlockedLevel = 21;
            SaveDataStore.writeRecord(recordStore, "Secert", unlockedLevel, 2);
			return;
        }
		if (levelUp) {
			// Only reaching a level one past the saved one raises unlockedLevel. drawLevelUpBanner
			// applies the same test afterwards to decide whether to show the unlock-code image.
			if (unlockedLevel + 1 == currentLevel) {
                unlockedLevel++;
                SaveDataStore.writeRecord(recordStore, "Secert", unlockedLevel, 2);
            }
			currentLevel++;
			rankingLevel = currentLevel;
			try {
				levelUpImage = Image.createImage("/gameStart/level_up.png");
				unlockCodeImage = Image.createImage("/gameStart/unlock_code.png");
			} catch (Exception e) {
			}
			state = 6;
			subState = 7;
			setupStage(true);
		}
	}

	void drawLevelUp(){
		clearFrame();
		drawCase();
		paintFrame();
		bufferGraphics.drawImage(caseTop, 10, 0, 0);
		drawHud();
		drawLevelUpBanner();
		repaint();
	}

	/**
	 * Frames 0–7 raise the banner from y 130 to 123, with the unlock-code image beneath it when
	 * this level-up raised unlockedLevel; in that case unlockedLevel + 1 equals the new
	 * currentLevel. At frame 8 the mission screen (6/5) follows and both images are released.
	 */
	private void drawLevelUpBanner() {
		if (levelUpFrame < 8) {
			bufferGraphics.drawImage(levelUpImage,(240-levelUpImage.getWidth())/2, 130 - levelUpFrame, 0);
			if (unlockedLevel + 1 == currentLevel)
				bufferGraphics.drawImage(unlockCodeImage,(240-unlockCodeImage.getWidth())/2,
						130 - levelUpFrame + levelUpImage.getHeight() + 2,  0);
		} else {
			state = 6;
			subState = 5;
			levelUpImage = null;
			unlockCodeImage = null;
			System.gc();
			levelUpFrame = 0;
		}
	}
	
	/**
	 * The selected marker sits at x 46 when sound is on and at x 145 when it is off.
	 */
	private void drawSoundMenu(){
		fillBlack();
		bufferGraphics.drawImage(gameSetImage,0,0,0);
		if(soundOn){
			bufferGraphics.drawImage(selectImage,46,138 + 2,0);
			bufferGraphics.drawImage(unselectImage,145,138 + 2,0);
		}else{
			bufferGraphics.drawImage(selectImage,145,138 + 2,0);
			bufferGraphics.drawImage(unselectImage,46,138 + 2,0);
		}
		repaint();
	}
	
	/**
	 * Eleven rows 15 px apart from y 75: a header, then the ten slots of row 0. Place numbers
	 * appear at x 48 as 01. to 09. and 10., names at x 92, and scores right-aligned. Each text is
	 * outlined by four offset copies in its column colour and then drawn in white.
	 */
	private void drawRanking(){
		fillBlack();
		
		bufferGraphics.drawImage(frameImage,0,0,0);
		bufferGraphics.drawImage(rankingText,(240-rankingText.getWidth())/2,10,0);
		bufferGraphics.drawImage(levelTextImage,(240-levelTextImage.getWidth())/2,46,0);
		
		bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));
		
		int listPropPointX = 48;
		int listPropPointY = 75;
		int listVertiOffset = 15;
		String cellText = "NO.";
		for(int loop = 0; loop <= 10; loop++){
			bufferGraphics.setColor(0x800000);
			
			if(loop > 0 && loop < 10){
				cellText = "0" + loop + ".";
			}else if(loop == 10){
				cellText = loop + ".";
			}
			bufferGraphics.drawString(cellText, listPropPointX - 1, listPropPointY - 1 + loop * listVertiOffset,  0);
			bufferGraphics.drawString(cellText, listPropPointX + 1, listPropPointY + 1 + loop * listVertiOffset,  0);
			bufferGraphics.drawString(cellText, listPropPointX - 1, listPropPointY + 1 + loop * listVertiOffset,  0);
			bufferGraphics.drawString(cellText, listPropPointX + 1, listPropPointY - 1 + loop * listVertiOffset,  0);
			
			bufferGraphics.setColor(0xFFFFFF);
			bufferGraphics.drawString(cellText, listPropPointX, listPropPointY + loop * listVertiOffset,  0);
		}
		
		listPropPointX = 92;
		
		cellText = "ID";
		for(int loop = 0; loop <= 10; loop++){
			bufferGraphics.setColor(0x008000);
			
			if(loop > 0){
				cellText = recordNames[0][loop - 1];
			}
			bufferGraphics.drawString(cellText, listPropPointX - 1, listPropPointY - 1 + loop*listVertiOffset,  0);
			bufferGraphics.drawString(cellText, listPropPointX + 1, listPropPointY + 1 + loop*listVertiOffset,  0);
			bufferGraphics.drawString(cellText, listPropPointX - 1, listPropPointY + 1 + loop*listVertiOffset,  0);
			bufferGraphics.drawString(cellText, listPropPointX + 1, listPropPointY - 1 + loop*listVertiOffset,  0);
			
			bufferGraphics.setColor(0xFFFFFF);
			bufferGraphics.drawString(cellText, listPropPointX, listPropPointY + loop * listVertiOffset,  0);
		}
		
		listPropPointX = 188;
		
		cellText = "SCORE";
		// The scores are right-aligned at x 188.
		for(int loop = 0; loop <= 10; loop++){
			bufferGraphics.setColor(0x000080);
			
			if(loop > 0){
				cellText = Long.toString(recordScores[0][loop - 1]);
			}
			bufferGraphics.drawString(cellText, listPropPointX - 1, listPropPointY - 1 + loop*listVertiOffset,  Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(cellText, listPropPointX + 1, listPropPointY + 1 + loop*listVertiOffset,  Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(cellText, listPropPointX - 1, listPropPointY + 1 + loop*listVertiOffset,  Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(cellText, listPropPointX + 1, listPropPointY - 1 + loop*listVertiOffset,  Graphics.TOP | Graphics.RIGHT);
			
			bufferGraphics.setColor(0xFFFFFF);
			bufferGraphics.drawString(cellText, listPropPointX, listPropPointY + loop*listVertiOffset,  Graphics.TOP | Graphics.RIGHT);
		}
		
		bufferGraphics.drawImage(returnSign,175,285,0);
		
		repaint();
	}
	
	/**
	 * The pause screen: the board and HUD under the cover image, soft-key labels and two text
	 * lines at the bottom, and the current level's goals from drawStats.
	 */
	public void drawMission(){
		clearFrame();
		drawCase();
		paintFrame();
		bufferGraphics.drawImage(caseTop,10,0,0);
		drawHud();
		bufferGraphics.drawImage(coverImage, 0, 0, 0);
		bufferGraphics.drawImage(continueImage,239,319,Graphics.BOTTOM | Graphics.RIGHT);
		bufferGraphics.setFont(Font.getFont(
		    Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_SMALL));
        bufferGraphics.drawString("发送短信",1,319,Graphics.BOTTOM | Graphics.LEFT);
		bufferGraphics.drawString("发送短信获得万能块(1.5元/条)",2,320 - continueImage.getHeight() - 10,Graphics.BOTTOM | Graphics.LEFT);
		
		bufferGraphics.drawImage(missionImage,(240-missionImage.getWidth())/2,50,0);
		drawStats();
		repaint();
	}
	
	/**
	 * Lines are 20 px apart from y 80: the level's goal text from GameTexts, one blank line, then
	 * counters with labels right-aligned near x 145–152 and values just right of them. Levels that
	 * count blocks down show removed blocks as the total minus puzzleLeft; for example, puzzleLeft
	 * 40 on level 3 shows 60/100.
	 */
	public void drawStats(){
		bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
		bufferGraphics.setColor(0);
		
		switch(currentLevel){
		case 1:
			int i = 0;
			while (i < GameTexts.helpFiveRound.length) {
				bufferGraphics.drawString(GameTexts.helpFiveRound[i], 43, 80 + 10 * 2 * i, 0);
				i++;
			}
			i++;
			bufferGraphics.drawString("当前TIMER数:", 145, 80 + 10 * 2 * i, Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(timerLeft + "/10", 147, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("TIMER回合数:", 145, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(turnCount + "/5", 147, 80 + 10 * 2 * i, 0);
			break;
		case 2:
			i = 0;
			while (i < GameTexts.helpTenRound.length) {
				bufferGraphics.drawString(GameTexts.helpTenRound[i], 43, 80 + 10 * 2 * i, 0);
				i++;
			}
			i++;
			bufferGraphics.drawString("当前TIMER数:", 152, 80 + 10 * 2 * i, Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(timerLeft + "/5", 154, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("TIMER回合数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(turnCount + "/10", 154, 80 + 10 * 2 * i, 0);
			break;
		case 3:
			i = 0;
			while (i < GameTexts.helpTimerRule.length) {
				bufferGraphics.drawString(GameTexts.helpTimerRule[i], 43, 80 + 10 * 2 * i, 0);
				i++;
			}
			i++;
			bufferGraphics.drawString("当前TIMER数:  ", 152, 80 + 10 * 2 * i, Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(timerLeft + "/50", 154, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("炸毁PUZZLE数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString((100 - puzzleLeft) + "/100", 154, 80 + 10 * 2 * i, 0);
			break;
		case 4:
			i = 0;
			while (i < GameTexts.helpHundredCombo.length) {
				bufferGraphics.drawString(GameTexts.helpHundredCombo[i], 40, 80 + 10 * 2 * i, 0);
				i++;
			}
			i++;
			bufferGraphics.drawString("炸毁PUZZLE数:", 152, 80 + 10 * 2 * i, Graphics.TOP | Graphics.RIGHT);
			if (puzzleCount >= 100)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(puzzleCount + "/100", 154, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("2Combo达成数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo2Count >= 2)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo2Count + "/2", 154, 80 + 10 * 2 * i, 0);
			break;
		case 5:
			i = 0;
			while (i < GameTexts.helpTimerTwo.length) {
				bufferGraphics.drawString(GameTexts.helpTimerTwo[i], 43, 80 + 10 * 2 * i, 0);
				i++;
			}
			i++;
			bufferGraphics.drawString("当前TIMER数:  ", 152, 80 + 10 * 2 * i, Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(timerLeft + "/50", 154, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("炸毁PUZZLE数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString((100 - puzzleLeft) + "/100", 154, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("2Combo达成数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo2Count >= 3)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo2Count + "/3", 154, 80 + 10 * 2 * i, 0);
			break;
		case 6:
			i = 0;
			while (i < GameTexts.helpCombo150.length) {
				bufferGraphics.drawString(GameTexts.helpCombo150[i], 40, 80 + 10 * 2 * i, 0);
				i++;
			}
			i++;
			bufferGraphics.drawString("炸毁PUZZLE数:", 152, 80 + 10 * 2 * i, Graphics.TOP | Graphics.RIGHT);
			if (puzzleCount >= 150)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(puzzleCount + "/150", 154, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("2Combo达成数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo2Count >= 3)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo2Count + "/3", 154, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("3Combo达成数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo3Count >= 2)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo3Count + "/2", 154, 80 + 10 * 2 * i, 0);
			break;
		case 7:
			i = 0;
			while (i < GameTexts.helpCombo200.length) {
				bufferGraphics.drawString(GameTexts.helpCombo200[i], 38, 80 + 10 * 2 * i, 0);
				i++;
			}
			i++;
			bufferGraphics.drawString("炸毁PUZZLE数:", 152, 80 + 10 * 2 * i, Graphics.TOP | Graphics.RIGHT);
			if (puzzleCount >= 200)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(puzzleCount + "/200", 154, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("2Combo达成数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo2Count >= 4)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo2Count + "/4", 154, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("3Combo达成数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo3Count >= 3)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo3Count + "/3", 154, 80 + 10 * 2 * i, 0);
			break;
		case 8:
			i = 0;
			while (i < GameTexts.helpTimer150.length) {
				bufferGraphics.drawString(GameTexts.helpTimer150[i], 43, 80 + 10 * 2 * i, 0);
				i++;
			}
			i++;
			bufferGraphics.drawString("当前TIMER数:  ", 152, 80 + 10 * 2 * i, Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(timerLeft + "/100", 154, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("炸毁PUZZLE数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString((150 - puzzleLeft) + "/150", 154, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("2Combo达成数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo2Count >= 5)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo2Count + "/5", 154, 80 + 10 * 2 * i, 0);
			break;
		case 9:
			i = 0;
			while (i < GameTexts.helpTimer200.length) {
				bufferGraphics.drawString(GameTexts.helpTimer200[i], 35, 80 + 10 * 2 * i, 0);
				i++;
			}
			i++;
			bufferGraphics.drawString("当前TIMER数:  ", 148, 80 + 10 * 2 * i, Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(timerLeft + "/100", 150, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("炸毁PUZZLE数:", 148, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString((200 - puzzleLeft) + "/200", 150, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("2Combo达成数:", 148, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo2Count >= 3)
				bufferGraphics.drawString("FINISH", 150, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo2Count + "/3", 150, 80 + 10 * 2 * i, 0);
			
			bufferGraphics.drawString("3Combo达成数:", 148, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo3Count >= 2)
				bufferGraphics.drawString("FINISH", 150, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo3Count + "/2", 150, 80 + 10 * 2 * i, 0);
			break;
		case 10:
			i = 0;
			while (i < GameTexts.helpCombo200b.length) {
				bufferGraphics.drawString(GameTexts.helpCombo200b[i], 40, 80 + 10 * 2 * i, 0);
				i++;
			}
			i++;
			bufferGraphics.drawString("炸毁PUZZLE数:", 152, 80 + 10 * 2 * i, Graphics.TOP | Graphics.RIGHT);
			if (puzzleCount >= 200)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(puzzleCount + "/200", 154, 80 + 10 * 2 * i, 0);

			bufferGraphics.drawString("2Combo达成数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo2Count >= 10)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo2Count + "/10", 154, 80 + 10 * 2 * i, 0);

			bufferGraphics.drawString("3Combo达成数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo3Count >= 4)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo3Count + "/4", 154, 80 + 10 * 2 * i, 0);
			break;
        case 11:
			i = 0;
			while (i < GameTexts.helpCombo300.length) {
				bufferGraphics.drawString(GameTexts.helpCombo300[i], 40, 80 + 10 * 2 * i, 0);
				i++;
			}
			i++;
			bufferGraphics.drawString("炸毁PUZZLE数:", 152, 80 + 10 * 2 * i, Graphics.TOP | Graphics.RIGHT);
			if (puzzleCount >= 300)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(puzzleCount + "/300", 154, 80 + 10 * 2 * i, 0);

			bufferGraphics.drawString("3Combo达成数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo3Count >= 4)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo3Count + "/4", 154, 80 + 10 * 2 * i, 0);

			bufferGraphics.drawString("4Combo达成数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			if (combo4Count >= 2)
				bufferGraphics.drawString("FINISH", 154, 80 + 10 * 2 * i, 0);
			else
				bufferGraphics.drawString(combo4Count + "/2", 154, 80 + 10 * 2 * i, 0);
			break;
		case 12:
            i = 0;
			if (!endingShown) {
				while (i < GameTexts.helpSurvival.length) {
					bufferGraphics.drawString(GameTexts.helpSurvival[i], 37, 80 + 10 * 2 * i, 0);
					i++;
				}
			} else {
				bufferGraphics.drawString("恭喜您完成本游戏", 35, 80 + 10 * 2 * i, 0);
				i++;
			}
			bufferGraphics.drawString("当前TIMER数:  ", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(Integer.toString(timerLeft), 154, 80 + 10 * 2 * i, 0);

			bufferGraphics.drawString("当前PUZZLE数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(Integer.toString(puzzleLeft), 154, 80 + 10 * 2 * i, 0);

			bufferGraphics.drawString("炸毁PUZZLE数:", 152, 80 + 10 * 2 * (++i), Graphics.TOP | Graphics.RIGHT);
			bufferGraphics.drawString(Integer.toString(puzzleCount), 154, 80 + 10 * 2 * i, 0);
			break;
		}
	}
	
	/**
	 * State 6/6 confirmation: the left soft key returns to the menu through resetGame(true), and
	 * the right soft key resumes play.
	 */
	public void drawQuitPrompt(){
		clearFrame();
		drawCase();
		paintFrame();
		bufferGraphics.drawImage(caseTop,10,0,0);
		drawHud();
		bufferGraphics.drawImage(coverImage, 0, 0, 0);
		bufferGraphics.drawImage(affirmYes, 1, 319, Graphics.BOTTOM | Graphics.LEFT);
		bufferGraphics.drawImage(affirmNo, 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
		bufferGraphics.drawImage(affirmImage, 5, 115, 0);
		repaint();
	}
	
	/**
	 * Soft-key labels during play; in keyPressed, the left soft key opens the quit prompt and the
	 * right one opens the mission screen.
	 */
	public void drawMenuButtons(){
		bufferGraphics.drawImage(menuButton, 1, 319, Graphics.BOTTOM | Graphics.LEFT);
		bufferGraphics.drawImage(pauseSign, 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	/**
	 * Runs on the UI thread and only changes fields that the run loop reads on its next pass.
	 * After the switch, every key in any state is also passed to handleDigit for code entry.
	 */
	protected void keyPressed(int key){
		switch(state){
		case 0://mainMenu
			// Menu keys are ignored until the intro ends at frame 35. KEY_4 or KEY_2 move up,
			// KEY_DOWN or KEY_8 move down, and FIRE or 5 choose the entry.
			if(introFrame == 35){
				if(key == GameTexts.KEY_4 || key == GameTexts.KEY_2){
					if(menuIndex != 0){
						menuIndex -= 1;
					}
				}else if(key == GameTexts.KEY_DOWN || key == GameTexts.KEY_8){
					if(menuIndex != 5){
						menuIndex += 1;
					}
				}else if(key == GameTexts.KEY_FIRE || key == GameTexts.KEY_5){
					switch(menuIndex){
					case 0://gameStart
						// A paid start loads the background for currentLevel, which a code typed
						// on the about screen may have set. It then configures that level with
						// fresh counters and opens the ready countdown (6/1).
						if (paid) {
							try {
								background = Image.createImage(new StringBuffer(
										"/groundGroup/background").append(
										currentLevel).append(".9")
										.toString());
							} catch (Exception e) {
							}
							System.gc();
							setupStage(true);
							state = 6;
							subState = 1;
						} else {
							// When unpaid, the boolean returned by this call decides the outcome:
							// true stores paid through savePaid and starts as above, and false
							// stays on the menu.
							if (new com.smarch.smartge.engin.msm.a().a(600)) {
								paid = true;
								savePaid();
								try {
									background = Image.createImage(new StringBuffer(
											"/groundGroup/background").append(
											currentLevel).append(".9")
											.toString());
								} catch (Exception e) {
								}
								System.gc();
								setupStage(true);
								state = 6;
								subState = 1;
							} else {
								paid = false;
							}
						}
						break;
					case 1://soundSetting
						state = 1;
						break;
					case 2://ranking
						state = 2;
						break;
					case 3://help
						state = 3;
						subState = 0;
						break;
					case 4://about
						state = 4;
						break;
					case 5://end
						midlet.notifyDestroyed();
						break;
					}
				}
			}
			break;
		case 1://soundSetting
			// A toggle applies at once; saveSound writes the setting only when the right soft key
			// leaves the screen.
			if(key == GameTexts.KEY_FIRE || key == GameTexts.KEY_5 || key == GameTexts.KEY_SOFT_LEFT){
				soundOn = !soundOn;
				sound.setEnabled(soundOn);
				if(soundOn){
					sound.playMenuMusic();
				}else{
					sound.releaseMenuMusic();
					sound.releaseGameMusic();
				}
			}else if(key == GameTexts.KEY_SOFT_RIGHT){
				state = 0;
				saveSound();
			}
			break;
		case 2://ranking
			if(key == GameTexts.KEY_SOFT_RIGHT){
				state = 0;
				rankingLevel = 1;
			}
			break;
		case 3://help
			switch(subState){
			case 0:
				// helpCursor runs from 0 to 3, and selecting entry n opens page n + 1. The right
				// soft key returns to the main menu from any entry.
				switch(helpCursor){
				case 0:
					if(key == GameTexts.KEY_DOWN || key == GameTexts.KEY_8){
						helpCursor++;
					}else if(key == GameTexts.KEY_SOFT_LEFT || key == GameTexts.KEY_FIRE || key == GameTexts.KEY_5){
						subState = 1;
					}
					break;
				case 1:
					if(key == GameTexts.KEY_DOWN || key == GameTexts.KEY_8){
						helpCursor++;
					}else if(key == GameTexts.KEY_2 || key == GameTexts.KEY_4){
						helpCursor--;
					}
                    else if(key == GameTexts.KEY_SOFT_LEFT || key == GameTexts.KEY_FIRE || key == GameTexts.KEY_5){
						subState = 2;
					}
					break;
				case 2:
					if(key == GameTexts.KEY_DOWN || key == GameTexts.KEY_8){
						helpCursor++;
					}else if(key == GameTexts.KEY_2 || key == GameTexts.KEY_4){
						helpCursor--;
					}
                    else if(key == GameTexts.KEY_SOFT_LEFT || key == GameTexts.KEY_FIRE || key == GameTexts.KEY_5){
						subState = 3;
					}
					break;
				case 3:
					if(key == GameTexts.KEY_2 || key == GameTexts.KEY_4){
						helpCursor--;
                    }
                    else if(key == GameTexts.KEY_SOFT_LEFT || key == GameTexts.KEY_FIRE || key == GameTexts.KEY_5) {
                        // The code list opens only once a level has been unlocked.
                        if (unlockedLevel != 0)
                            subState = 4;
                    }
                    break;
				}
				if(key == GameTexts.KEY_SOFT_RIGHT){
					helpCursor = 0;
					state = 0;
				}
				break;
			case 1:
				if(key == GameTexts.KEY_2 || key == GameTexts.KEY_4){
					if(controlsScroll != 0){
						controlsScroll -= 1;
					}
				}else if(key == GameTexts.KEY_DOWN || key == GameTexts.KEY_8){
					// Each text page shows 8 lines, so the scroll offset stops at the array length
					// minus 8.
					if(controlsScroll != GameTexts.helpControls.length - 8){
						controlsScroll += 1;
					}
				}else if(key == GameTexts.KEY_SOFT_RIGHT){
					subState = 0;
					controlsScroll = 0;
				}
				break;
			case 2:
				if(key == GameTexts.KEY_2 || key == GameTexts.KEY_4){
					if(comboScroll != 0){
						comboScroll -= 1;
					}
				}else if(key == GameTexts.KEY_DOWN || key == GameTexts.KEY_8){
					if(comboScroll != GameTexts.helpCombo.length - 8){
						comboScroll += 1;
					}
				}else if(key == GameTexts.KEY_SOFT_RIGHT){
					subState = 0;
					comboScroll = 0;
				}
				break;
			case 3:
				if(key == GameTexts.KEY_2 || key == GameTexts.KEY_4){
					if(timerScroll != 0){
						timerScroll -= 1;
					}
				}else if(key == GameTexts.KEY_DOWN || key == GameTexts.KEY_8){
					if(timerScroll != GameTexts.helpTimer.length - 8){
						timerScroll += 1;
					}
				}else if(key == GameTexts.KEY_SOFT_RIGHT){
					subState = 0;
					timerScroll = 0;
				}
				break;
			case 4:
				if (key == GameTexts.KEY_2 || key == GameTexts.KEY_4) {
					if (codesScroll != 0) {
						codesScroll -= 1;
					}
				} else if (key == GameTexts.KEY_DOWN || key == GameTexts.KEY_8) {
					// The code list has unlockedLevel · 2 + 2 lines, and scrolling starts once that
					// exceeds 8. For example, unlockedLevel 4 gives 10 lines and offsets 0..2.
					if (unlockedLevel > 3 && codesScroll != unlockedLevel * 2 + 2 - 8) {
						codesScroll += 1;
					}
				} else if (key == GameTexts.KEY_SOFT_RIGHT) {
					subState = 0;
					codesScroll = 0;
				}
				break;
			}
			
			break;
		case 4://about
			if(key == GameTexts.KEY_SOFT_RIGHT){
				state = 0;
			}
			break;
		case 5://playing
			// KEY_4, KEY_2, 5 and FIRE rotate the pair. DOWN or 8 arms fast drop in run. LEFT or
			// MOVE_LEFT moves left, and UP or 6 moves right. The soft keys open the quit prompt
			// (6/6) and the mission screen (6/5).
			if(key == GameTexts.KEY_4 || key == GameTexts.KEY_2 || key == GameTexts.KEY_5 || key == GameTexts.KEY_FIRE){
				rotatePair();
			}else if(key== GameTexts.KEY_DOWN || key == GameTexts.KEY_8){
				keyHeld = 2;
			}else if(key== GameTexts.KEY_LEFT || key == GameTexts.KEY_MOVE_LEFT){
				moveLeft();
			}
            else if (key == GameTexts.KEY_UP || key == GameTexts.KEY_6) {
                moveRight();
            } else if (key == GameTexts.KEY_SOFT_LEFT) {
                state = 6;
                subState = 6;
            } else if (key == GameTexts.KEY_SOFT_RIGHT) {
                state = 6;
                subState = 5;
            }
            break;
		case 6://pause
			switch(subState){
			// Mission screen: the right soft key resumes play. The left soft key turns pieces[2]
			// into a type-0 piece when the call returns true, and resumes play either way.
			case 5:
				if (key == GameTexts.KEY_SOFT_RIGHT) {
					state = 5;
					subState = 2;
				} if (key == GameTexts.KEY_SOFT_LEFT){
					if(new com.smarch.smartge.engin.msm.a().a(600)){
						pieces[2].setImage(puzzleImages[0], 24, 24);
						pieces[2].setType(0);
						state = 5;
						subState = 2;
					}else{
						state = 5;
						subState = 2;
					}
				} 
				break;
			case 6:
				if(key == GameTexts.KEY_SOFT_LEFT){
					resetGame(true);
					sound.playMenuMusic();
					state = 0;
				}else if(key == GameTexts.KEY_SOFT_RIGHT){
					state = 5;
					subState = 2;
				}
				break;
			}
			break;
		case 7://over
			// Keys count only once the score panel is up, at frame 10. Without a place in the
			// table, any key resets the game and opens the ranking. Otherwise KEY_4 or KEY_2 step
			// the letter back and DOWN or 8 step it forward, wrapping between A and Z; LEFT and UP
			// or 6 move the cursor over the three letters; FIRE or 5 saves.
			if(gameOverFrame >= 10){
				if(score <= recordScores[0][9]){
					resetGame(true);
					state = 2;
					sound.playMenuMusic();
					System.gc();
				}else{
				if((key == GameTexts.KEY_4 || key == GameTexts.KEY_2) && nameLetters[nameCursor] != 'A'){
					nameLetters[nameCursor] -= 1;
				}else if((key == GameTexts.KEY_4 || key == GameTexts.KEY_2) &&
				        nameLetters[nameCursor] == 'A'){
					nameLetters[nameCursor] = 'Z';
				}else if((key == GameTexts.KEY_DOWN || key == GameTexts.KEY_8)
				        && nameLetters[nameCursor] != 'Z'){
					nameLetters[nameCursor] += 1;
				}else if((key == GameTexts.KEY_DOWN || key == GameTexts.KEY_8)
				        && nameLetters[nameCursor] == 'Z'){
					nameLetters[nameCursor] = 'A';
				}else if(key == GameTexts.KEY_LEFT || key == GameTexts.KEY_MOVE_LEFT){
					if(nameCursor != 0){
						nameCursor -= 1;
					}
				}else if(key == GameTexts.KEY_UP || key == GameTexts.KEY_6){
					if(nameCursor != 2){
						nameCursor += 1;
					}
				}else if(key == GameTexts.KEY_FIRE || key == GameTexts.KEY_5){
					state = 8;
					sound.playMenuMusic();
					saveRecord();
					System.gc();
				}
			}
		}
			break;
		}
		
		handleDigit(key);
	}
	
	/**
	 * Entries sit at y 82, 124, 166 and 208. The cursor is at 80 + 42 · helpCursor, 2 px above its
	 * entry. The fourth entry's image depends on whether a level is unlocked, matching the rule in
	 * keyPressed.
	 */
	public void drawHelpMenu(){
		fillBlack();
		
		bufferGraphics.drawImage(frameImage,0,0,0);
        bufferGraphics.drawImage(helpImages[0],
                (240 - helpImages[0].getWidth()) / 2, 10, 0);
		for(int i = 1; i < 4; i++){
            bufferGraphics.drawImage(helpImages[i], (240 - helpImages[i].getWidth()) / 2,
                    40 + 42 * i, 0);
        }
        if (unlockedLevel == 0)
            bufferGraphics.drawImage(helpImages[4], (240 - helpImages[4].getWidth()) / 2,
                    40 + 42 * 4, 0);
        else
            bufferGraphics.drawImage(helpImages[5], (240 - helpImages[5].getWidth()) / 2,
                    40 + 42 * 4, 0);

        bufferGraphics.drawImage(arrowCursor, (240 - arrowCursor.getWidth()) / 2,
                80 + 42 * helpCursor, 0);
		
		bufferGraphics.drawImage(selectSign,6,285,0);
		bufferGraphics.drawImage(returnSign,175,285,0);
		if(helpCursor != 0){
			bufferGraphics.drawImage(arrowUp,(240-arrowUp.getWidth())/2, 275,  0);
		}
		if(helpCursor != 3){
			bufferGraphics.drawImage(arrowDown,(240-arrowDown.getWidth())/2, 297,  0);
		}
		repaint();
	}
	
	/**
	 * Shows 8 lines from controlsScroll, 20 px apart from y 80 at x 30. The arrows appear only
	 * when more lines lie above or below.
	 */
	void drawControlsHelp(){
		fillBlack();
		
		bufferGraphics.drawImage(frameImage,0, 0,0);
		bufferGraphics.drawImage(returnSign,175,285,0);
		
		bufferGraphics.drawImage(helpImages[1],(240-helpImages[1].getWidth())/2,15,0);
		if(controlsScroll != 0){
			bufferGraphics.drawImage(arrowUp,(240-arrowUp.getWidth())/2, 275,  0);
		}
		if(controlsScroll != GameTexts.helpControls.length - 8){
			bufferGraphics.drawImage(arrowDown,(240-arrowDown.getWidth())/2, 297,  0);
		}
		
		int listPropPosX = 45;
		int listPropPosY = 80;
		int listVertiOffset = 10 * 2;
		
		bufferGraphics.setColor(0);
		bufferGraphics.setFont(Font.getFont(
		    Font.FACE_PROPORTIONAL,
		    Font.STYLE_BOLD,
		    Font.SIZE_SMALL
		));
		for(int i = 0; i < 8; i++){
			bufferGraphics.drawString(
			    GameTexts.helpControls[i + controlsScroll],
			    listPropPosX - (3 * 5),
			    listPropPosY + i*listVertiOffset,  
			    0
			);
		}
		
		repaint();
	}
	
	/**
	 * Same layout as drawControlsHelp, for GameTexts.helpCombo and comboScroll.
	 */
	void drawComboHelp(){
		fillBlack();
		
		bufferGraphics.drawImage(frameImage,0,0,0);
        bufferGraphics.drawImage(returnSign, 175, 285, 0);
        bufferGraphics.drawImage(helpImages[2], (240 - helpImages[2].getWidth()) / 2, 15, 0);
        if (comboScroll != 0) {
            bufferGraphics.drawImage(arrowUp, (240 - arrowUp.getWidth()) / 2, 275, 0);
        }
		if(comboScroll != GameTexts.helpCombo.length - 8){
			bufferGraphics.drawImage(arrowDown,(240-arrowDown.getWidth())/2, 297,  0);
		}
		
		int listPropPosX = 45;
		int listPropPosY = 80;
		int listVertiOffset = 10 * 2;
		
		bufferGraphics.setColor(0);
		bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
		for(int i = 0; i < 8; i++){
			bufferGraphics.drawString(
			    GameTexts.helpCombo[i + comboScroll],
			    listPropPosX - (3 * 5),
			    listPropPosY + i*listVertiOffset,
			    0
			);
		}
		
		repaint();
	}
	
	/**
	 * Same layout again, for GameTexts.helpTimer and timerScroll.
	 */
	void drawTimerHelp(){
		fillBlack();
		
		bufferGraphics.drawImage(frameImage,0,0,0);
		bufferGraphics.drawImage(returnSign,175,285,0);
		bufferGraphics.drawImage(helpImages[3],(240-helpImages[3].getWidth())/2,15,0);
		if(timerScroll != 0){
			bufferGraphics.drawImage(arrowUp,(240-arrowUp.getWidth())/2, 275,  0);
		}
		if(timerScroll != GameTexts.helpTimer.length - 8){
			bufferGraphics.drawImage(arrowDown,(240-arrowDown.getWidth())/2, 297,  0);
		}
		
		int listPropPosX = 45;
		int listPropPosY = 80;
		int listVertiOffset = 10 * 2;
		
		bufferGraphics.setColor(0);
		bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
		for(int i = 0; i < 8; i++){
			bufferGraphics.drawString(
			    GameTexts.helpTimer[i + timerScroll],
			    listPropPosX - (3 * 5),
			    listPropPosY + i*listVertiOffset,
			    0
			);
		}
		
		repaint();
	}

	/**
	 * Shows unlockedLevel · 2 + 2 lines of the code list, at most 8 at a time; unlockedLevel 1
	 * shows 4 lines and 2 shows 6. Arrows and scrolling start only above level 3, the same limit
	 * keyPressed uses.
	 */
	void drawCodesHelp() {
		fillBlack();

		bufferGraphics.drawImage(frameImage, 0, 0, 0);
		bufferGraphics.drawImage(returnSign, 175, 285, 0);
		bufferGraphics.drawImage(helpImages[5], (240 - helpImages[5].getWidth()) / 2, 15, 0);
		if (codesScroll != 0 && unlockedLevel > 3) {
			bufferGraphics.drawImage(arrowUp, (240 - arrowUp.getWidth()) / 2, 275, 0);
		}
		if (codesScroll != unlockedLevel * 2 + 2 - 8 && unlockedLevel > 3) {
			bufferGraphics.drawImage(arrowDown, (240 - arrowDown.getWidth()) / 2, 297, 0);
		}

		int listPropPosX = 45;
		int listPropPosY = 80;
		int listVertiOffset = 10 * 2;

		bufferGraphics.setColor(0);
		bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
		int scroll = 8;
		if (unlockedLevel < 3)
			scroll = unlockedLevel * 2 + 2;
		for(int i = 0; i < scroll; i++){
			bufferGraphics.drawString(
			    GameTexts.helpCheatCodes[i + codesScroll],
			    listPropPosX - (3 * 5),
			    listPropPosY + i * listVertiOffset,
			    0
			);
		}

		repaint();
	}
	
	/**
	 * State 4 only draws its image. Codes typed here reach checkCode, which reads state 4 to
	 * change the starting level.
	 */
	private void drawAbout() {
        bufferGraphics.drawImage(gameAboutImage, 0, 0, 0);
		repaint();
	}
	
	/**
	 * Builds a code of "*", six digits and "#" one key at a time. Example: * 1 2 3 4 5 6 # raises
	 * inputState from 1 to 7 and passes "*123456#" to checkCode. "*" always restarts the code, a
	 * digit with an empty buffer is ignored, and any other key, or a non-digit before the sixth
	 * digit, clears the buffer.
	 */
	void handleDigit(int key) {
		if (isCodeKey(key)) {
			if (key == GameTexts.KEY_STAR) {
				codeBuffer = "*";
				inputState = 1;
			} else if (!codeBuffer.equals("") && inputState == 7) {
				if (key != GameTexts.KEY_POUND) {
					codeBuffer = "";
					inputState = 0;
				} else {
					codeBuffer += "#";
					checkCode();
					codeBuffer = "";
					inputState = 0;
				}
			} else if (!codeBuffer.equals("") && (inputState < 7 || inputState > 0)) {
                if (key > 47 && key < 58) {
                    // Key codes 48–57 are the character codes of '0' to '9', so key − 48 appends
                    // the digit itself.
                    codeBuffer += key - 48;
                    inputState++;
                } else {
                    codeBuffer = "";
                    inputState = 0;
                }
            }
		} else {
			codeBuffer = "";
			inputState = 0;
		}
	}
	
	boolean isCodeKey(int key) {
		return (key > 47 && key < 58) || key == GameTexts.KEY_STAR || key == GameTexts.KEY_POUND;
	}
	
	/**
	 * What a completed code does depends on state. On the about screen (4) it sets the starting
	 * level or unlockedLevel. During play (5), one code advances a level unless on level 12, and
	 * others change the falling piece, the multiplier or the score while score is below 999999.
	 * One code works in any state and opens the credits (state 9).
	 */
	void checkCode() {
		// cheat codes
		if (state == 4) {
			if (codeBuffer.equals("*497827#")) {
				currentLevel = 2;
			} else if (codeBuffer.equals("*764356#")) {
				currentLevel = 3;
			} else if (codeBuffer.equals("*454724#")) {
				currentLevel = 4;
			} else if (codeBuffer.equals("*658735#")) {
				currentLevel = 5;
			} else if (codeBuffer.equals("*692465#")) {
				currentLevel = 6;
			} else if (codeBuffer.equals("*497754#")) {
				currentLevel = 7;
			} else if (codeBuffer.equals("*488598#")) {
				currentLevel = 8;
			} else if (codeBuffer.equals("*264657#")) {
				currentLevel = 9;
			} else if (codeBuffer.equals("*825787#")) {
				currentLevel = 10;
			} else if (codeBuffer.equals("*357528#")) {
				currentLevel = 11;
			} else if (codeBuffer.equals("*852492#")) {
				currentLevel = 12;
			} else if (codeBuffer.equals("*728226#")) {
				unlockedLevel = 21;
			}
		}

		// Follows the same steps as a level-up in checkStageUnlock, including the banner in state
		// 6/7 and fresh counters, except that unlockedLevel is left as it is.
		if (state == 5) {
			if (codeBuffer.equals("*488656#") && currentLevel != 12) {
				currentLevel++;
				rankingLevel = currentLevel;
				try {
					background = Image.createImage(new StringBuffer("/groundGroup/background").append(currentLevel).append(".9").toString());
					levelUpImage = Image.createImage("/gameStart/level_up.png");
					unlockCodeImage = Image.createImage("/gameStart/unlock_code.png");
				} catch (Exception e) {
				}
				System.gc();
				state = 6;
				subState = 7;
				setupStage(true);
			} else {
				if (score < 999999) {
					if (codeBuffer.equals("*227877#")) {
						pieces[2].setImage(puzzleImages[0], 24, 24);
						pieces[2].setType(0);
					} else if (codeBuffer.equals("*223637#")) {
						comboMultiplier = 2;
					} else if (codeBuffer.equals("*323637#")) {
						comboMultiplier = 3;
					} else if (codeBuffer.equals("*423637#")) {
						comboMultiplier = 4;
					} else if (codeBuffer.equals("*523637#")) {
						comboMultiplier = 5;
					} else if (codeBuffer.equals("*623637#")) {
						comboMultiplier = 6;
					} else if (codeBuffer.equals("*723637#")) {
						comboMultiplier = 7;
					} else if (codeBuffer.equals("*823637#")) {
						comboMultiplier = 8;
					} else if (codeBuffer.equals("*923637#")) {
						comboMultiplier = 9;
					} else if (codeBuffer.equals("*910000#")) {
						score += 10000;
					} else if (codeBuffer.equals("*991000#")) {
						score += 1000;
					}
				}
			}
		}

		if (codeBuffer.equals("*850728#")) {
			state = 9;
		}
	}
	
	/**
	 * The only game loop. Each pass performs one step for the current state and subState, then
	 * sleeps 50 ms, so every frame count in this class is a number of passes of this loop.
	 */
	public void run(){
		while(true){
			switch(state){
			case 0:
				// introFrame counts up to 35 and then stays there, which keeps the menu drawn and
				// lets keyPressed accept menu keys.
				if(introFrame < 35){
					drawIntro();
				}
				if(introFrame == 35){
					drawMenu();
				}else{
					introFrame++;
				}
				break;
			case 1:
				drawSoundMenu();
				break;
			case 2:
				drawRanking();
				break;
			case 3:
				switch(subState){
				case 0:
					drawHelpMenu();
					break;
				case 1:
					drawControlsHelp();
					break;
				case 2:
					drawComboHelp();
					break;
				case 3:
					drawTimerHelp();
					break;
				case 4:
					drawCodesHelp();
					break;
				}
				break;
			case 4:
				drawAbout();
				break;
			case 5:
				if(keyHeld == 2){
					dropFaster();
				}
				playFrame();
				break;
			case 6:
				switch(subState){
				case 1:
					readyFrame++;
					playStageFrame();
					break;
				case 2:
					fallPiece(lastHitPiece);
					break;
				case 3:
					explodeStep();
					// explodeStep leaves explodeFrame at 0 on the first frame of a wave, so the
					// crash sound plays once per wave. The increment then advances the frame, and
					// after a wave ends it turns the −1 back into 0.
					if(explodeFrame == 0){
						sound.playCrashSound();
					}
					explodeFrame++;
					break;
                case 5:
					drawMission();
					break;
				case 6:
					drawQuitPrompt();
					break;
				case 7:
					drawLevelUp();
					levelUpFrame++;
					break;
                case 8:
					drawEndingBanner();
					acrossTimer++;
					break;
				}
				break;
			case 7:
				// gameOverFrame is raised before drawing and wraps from 20 back to 10.
				if(gameOverFrame < 20){
					gameOverFrame++;
					if(gameOverFrame == 20){
						gameOverFrame = 10;
					}
				}
				drawGameOver();
				break;
            case 9:
				// keyPressed has no branch for state 9, so key presses there only reach
				// handleDigit.
				drawCredits();
				break;
			}
			
			try{
				Thread.sleep(50);
			}catch(InterruptedException e){
			}
		}
	}

	/**
	 * Draws the hidden credits screen.
	 */
	void drawCredits() {
		// Music is released on every pass, then a black screen is drawn with one line of text at
		// the bottom-right corner.
		sound.releaseGameMusic();
		sound.releaseMenuMusic();
		bufferGraphics.setColor(0x000000);
		bufferGraphics.fillRect(0, 0, 240, 320);
		bufferGraphics.setColor(0xFFFFFF);
		bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		bufferGraphics.drawString("游戏制作人：Alex", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
		repaint();
    }
	
	/**
	 * Loads the banner when acrossTimer is 0 and draws it centred, rising 1 px per pass for 11
	 * passes. It then opens the mission screen (6/5) with endingShown set, so level 12 shows its
	 * closing text, and frees the image.
	 */
	void drawEndingBanner(){
		if(acrossTimer == 0){
			try {
				acrossImage = Image.createImage("/gameStart/across.png");
			} catch (Exception e) {
			}
		}
		if(acrossTimer <= 10){
			bufferGraphics.drawImage(
			    acrossImage,
			    (240 - acrossImage.getWidth()) / 2,
			    (320 - acrossImage.getHeight()) / 2 - acrossTimer,
			    0
			);
		}else{
			state = 6;
			subState = 5;
			endingShown = true;
			acrossImage = null;
			System.gc();
			acrossTimer = 0;
		}
		repaint();
	}

	// ================= 付费 =====================
	public boolean loadPaid() {
		//从record store 读取参数
		RecordFile rf = new RecordFile();
		// Reads one boolean from record 1 of the puzzle_isPay store into paid. A missing stream or
		// a read error returns false and leaves paid as it was, which is false at start-up.
		rf.setStoreName("puzzle_isPay");
		rf.setRecordId(1);

		DataInputStream din = rf.getInputStream();
        if (din != null){
        	try {
				paid = din.readBoolean();
				din.close();
				return paid;
			} catch (IOException e) {
				return false;
			}
        }else{
            return false;
        }
	}

	/**
	 * 保存参数
	 * */
	public void savePaid() {
		// Writes paid to the same store and record that loadPaid reads; it is called only when the
		// menu-start check returns true.
		RecordFile rf = new RecordFile();
		rf.setStoreName("puzzle_isPay");
		rf.setRecordId(1);
		DataOutputStream dos = rf.getOutputStream();
		try {
			dos.writeBoolean(paid);
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// ================= 付费 =====================
}
