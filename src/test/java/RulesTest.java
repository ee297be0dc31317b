/*
 * Calls canvas methods one at a time on a game whose loop is held in state 8, with an empty board.
 * Each test places blocks by index, with index = row * 6 + column (72 to 77 is the floor row), and
 * reads board, flags, counters or records. A falling piece at column c and row r sits at x 14 +
 * 24c, y 24r - 23. Some tests set state 5 so the loop runs for a while; others put state back to 8
 * after a call that may change it.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, each called on a canvas whose loop is held (state 8).
 */
public class RulesTest {
	PuzzleCanvas game;

	@Before
	public void launch() throws Exception {
		game = Game.start();
		Game.play();
		Game.hold();
		clear();
	}

	@After
	public void gameLoopStillRuns() {
		assertNull(Game.crash);
	}

	private void lay(int index, int type) throws Exception {
		game.board[index] = Game.block(type);
	}

	/**
	 * resetFlags clears the marks of the last call, so each case starts unmarked.
	 */
	private void clear() {
		for (int i = 0; i < 78; i++) {
			game.board[i] = null;
		}
		game.resetFlags();
	}

	private int[] flags() throws Exception {
		return (int[]) Game.get("flags");
	}

	@Test
	public void crashTilesMarkTheirColourOnly() throws Exception {
		// The crash tile (type 5) at 72 marks itself and the red beside it as 1. The blue at 74
		// stays at -1.
		lay(72, 5);
		lay(73, 1);
		lay(74, 2);
		assertTrue(game.markGroups());
		assertEquals(1, flags()[72]);
		assertEquals(1, flags()[73]);
		assertEquals(-1, flags()[74]);

		clear();
		// With no block of its colour beside it, a crash tile marks nothing and returns false.
		lay(72, 5);
		lay(73, 2);
		assertFalse(game.markGroups());

		clear();
		lay(72, 5);
		lay(73, 5);
		assertTrue(game.markGroups());
		assertEquals(1, flags()[73]);

		// A timer block beside the group goes with it, but the group does not spread past it.
		clear();
		lay(72, 5);
		lay(73, 1);
		game.board[74] = new BlockSprite(game.board[73].getImage(), 1, 5);
		lay(75, 1);
		assertTrue(game.markGroups());
		assertEquals(1, flags()[74]);
		assertEquals(-1, flags()[75]);
	}

	@Test
	public void wildcardMarksTheColourBelowIt() throws Exception {
		// The wildcard at 66 sits on the red at 72. Both go, along with the red at 77; the blue at
		// 73 stays.
		lay(66, 0);
		lay(72, 1);
		lay(73, 2);
		lay(77, 1);
		assertTrue(game.markBottomMatch());
		assertEquals(1, flags()[66]);
		assertEquals(1, flags()[77]);
		assertEquals(-1, flags()[73]);

		// On the floor there is nothing below: only the wildcard goes.
		clear();
		lay(72, 0);
		lay(73, 1);
		assertTrue(game.markBottomMatch());
		assertEquals(1, flags()[72]);
		assertEquals(-1, flags()[73]);
	}

	@Test
	public void blocksFallIntoGaps() throws Exception {
		// Each block falls to the lowest gap in its column. 60 goes to the floor at 72, and 61
		// lands on the block at 73, ending at 67.
		lay(60, 1);
		lay(73, 2);
		lay(61, 3);
		game.dropCells();
		assertEquals(1, game.board[72].getType());
		assertEquals(3, game.board[67].getType());
		assertNull(game.board[60]);
		assertNull(game.board[61]);
	}

	@Test
	public void timerBlocksFillTheEmptiestColumns() throws Exception {
		// Four counting blocks at frame 5 fill 72, 73, 74 and 76, and the game stays held.
		game.fillEmptyCells(4);
		assertEquals(5, game.board[72].getFrame());
		assertNotNull(game.board[73]);
		assertNotNull(game.board[74]);
		assertNull(game.board[75]);
		assertNotNull(game.board[76]);
		assertEquals(8, game.state);

		// Asking for more blocks than there are empty cells fills the whole board and ends the
		// game (state 7).
		game.fillEmptyCells(100);
		assertEquals(7, game.state);
		assertEquals(0, game.countEmpty());
	}

	@Test
	public void splitPairLandsThenItsOtherPieceFalls() throws Exception {
		lay(72, 1);
		game.paintBoard();
		game.pieces[2] = Game.block(2);
		game.pieces[3] = Game.block(3);
		// Both pieces are at y 241 (row 11), in columns 0 and 1. The left one meets the block at
		// 72, so it lands, and lastHitPiece points to pieces[3], which must still fall (subState
		// 2).
		game.pieces[2].setPosition(14, 241);
		game.pieces[3].setPosition(38, 241);
		assertTrue(game.landPair(game.pieces[2], game.pieces[3]));
		assertSame(game.pieces[3], game.lastHitPiece);
		assertEquals(2, game.subState);

		BlockSprite second = game.pieces[3];
		// The first call moves it to the floor row (y 265), and the second locks it at 73. After
		// each call state is set back to 8 so the loop stays held.
		game.fallPiece(second);
		assertEquals(265, second.getY());
		game.state = 8;
		game.fallPiece(second);
		game.state = 8;
		assertEquals(2, game.board[66].getType());
		assertEquals(3, game.board[73].getType());

		// The other way round: the right column is higher, so the left piece goes on falling.
		clear();
		lay(73, 1);
		game.paintBoard();
		game.pieces[2].setPosition(14, 241);
		game.pieces[3].setPosition(38, 241);
		assertTrue(game.landPair(game.pieces[2], game.pieces[3]));
		assertSame(game.pieces[2], game.lastHitPiece);
		game.state = 8;
	}

	/**
	 * x 86, y -23 is column 3 of row 0, index 3. x 110, y 265 is column 4 of row 12, index 76. The
	 * lock adds 1 to the score.
	 */
	@Test
	public void lockedPiecesGoToTheirCells() throws Exception {
		game.pieces[2] = Game.block(1);
		game.pieces[3] = Game.block(2);
		game.pieces[2].setPosition(86, -23);
		game.pieces[3].setPosition(110, 265);
		game.lockPieces();
		assertEquals(1, game.board[3].getType());
		assertEquals(2, game.board[76].getType());
		assertEquals(1, Game.num("score"));
	}

	@Test
	public void pairRotatedOnTheFloorStandsUpAndLands() throws Exception {
		// paid is set, as Game.play sets it. The pair lies on the floor in columns 2 and 3;
		// rotatePair and a run of the loop lock it upright in column 3.
		Game.set("paid", true);
		game.pieces[2] = Game.block(1);
		game.pieces[3] = Game.block(2);
		game.pieces[2].setPosition(62, 265);
		game.pieces[3].setPosition(86, 265);
		Game.call("rotatePair");
		game.state = 5;
		Game.waitForScore(1);
		assertEquals(1, game.board[75].getType());
		assertEquals(2, game.board[69].getType());
	}

	@Test
	public void unlockedLevelRisesOnlyOnTheNewestLevel() throws Exception {
		Game.set("currentLevel", 4);
		Game.set("unlockedLevel", 3);
		Game.set("puzzleCount", 100);
		Game.set("combo2Count", 2);
		// Level 4 is above unlockedLevel 3, so reaching the goal raises both and stores 4 in
		// record 2. It also resets puzzleCount and shows subState 7.
		game.checkStageUnlock();
		assertEquals(5, Game.num("currentLevel"));
		assertEquals(4, Game.record(2));
		assertEquals(0, Game.num("puzzleCount"));
		assertEquals(7, game.subState);

		game.state = 8;
		Game.set("currentLevel", 2);
		Game.set("turnCount", 10);
		// Level 2 is below the stored level, so only currentLevel rises; unlockedLevel and record
		// 2 stay at 4.
		game.checkStageUnlock();
		game.state = 8;
		assertEquals(3, Game.num("currentLevel"));
		assertEquals(4, Game.num("unlockedLevel"));
		assertEquals(4, Game.record(2));
	}

	@Test
	public void wrongKeyDiscardsTheCode() throws Exception {
		game.state = 4;
		// The left key in the middle drops the code being typed, so "27#" completes nothing. The
		// string with one extra digit does not match either; only the exact code raises the level.
		Game.type("*4978");
		Game.press(GameTexts.KEY_LEFT);
		Game.type("27#");
		Game.type("*4978277#");
		assertEquals(1, Game.num("currentLevel"));
		Game.type("*497827#");
		assertEquals(2, Game.num("currentLevel"));
	}

	@Test
	public void rankingInsertShiftsEntriesDown() throws Exception {
		RecordStore store = SaveDataStore.createStore("rankTest");
		try {
			// Record 1 and record 2 come first, then ten entries scored 10 down to 1 as records 3
			// to 12.
			SaveDataStore.appendRecord(store, "Audio", 1);
			SaveDataStore.appendRecord(store, "Secert", 0);
			for (int i = 10; i > 0; i--) {
				SaveDataStore.appendRecord(store, "E" + i, i);
			}
			// 9 goes after the 10 at record 3. The old 9 moves to 5, record 12 now holds 2, the 1
			// falls off and the count stays 12.
			SaveDataStore.insertRecord(store, "NEW", 9, 2);
			assertEquals("E10", SaveDataStore.readName(store.getRecord(3)));
			assertEquals("NEW", SaveDataStore.readName(store.getRecord(4)));
			assertEquals(9, SaveDataStore.readValue(store.getRecord(5)));
			assertEquals(2, SaveDataStore.readValue(store.getRecord(12)));
			assertEquals(12, store.getNumRecords());
			store.closeRecordStore();
		} finally {
			RecordStore.deleteRecordStore("rankTest");
		}
	}

	@Test
	public void recordFileReadsBackWhatItStored() throws Exception {
		RecordFile file = new RecordFile();
		file.setStoreName("fileTest");
		file.setRecordId(1);
		// The store does not exist yet, so the read gives null.
		assertNull(file.getInputStream());
		try {
			DataOutputStream out = file.getOutputStream();
			out.writeInt(7);
			out.close();
			// The second close finds record 1 and overwrites it, so 8 is read back. Record 2 was
			// never written and gives null.
			out = file.getOutputStream();
			out.writeInt(8);
			out.close();
			DataInputStream in = file.getInputStream();
			assertEquals(8, in.readInt());
			file.setRecordId(2);
			assertNull(file.getInputStream());
		} finally {
			RecordStore.deleteRecordStore("fileTest");
		}
	}

	@Test
	public void timerBlockCountsDownToNormal() throws Exception {
		// A counting block starts at frame 5, and each stepFrame takes it down one frame. At frame
		// 0 it stays and is no longer active.
		BlockSprite block = new BlockSprite(Image.createImage(192, 24), 2, 5);
		for (int frame = 4; frame >= 0; frame--) {
			block.stepFrame();
			assertEquals(frame, block.getFrame());
		}
		block.stepFrame();
		assertEquals(0, block.getFrame());
		assertFalse(block.isFrameActive());
	}
}
