/*
 * Drives the running game through Game's helpers and the keys the phone sends. Each test gets a
 * canvas from Game.start, presses keys or sets private canvas fields by reflection, and then polls
 * with waitFor, because the game loop runs on its own thread. It checks state, subState, counters,
 * screen pixels and the "GameData" records. Tests that need a fixed board call Game.play and then
 * Game.layOut. That holds the loop in state 8, so the test sets state back to 5 to let play go on.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One test for each job of shared/JOBS.md, through the keys the phone sends.
 */
public class JobsTest {
	/**
	 * The canvas under test. Game.start replaces the canvas, so a test that restarts must assign
	 * the return value again.
	 */
	PuzzleCanvas game;

	@Before
	public void launch() throws Exception {
		game = Game.start();
	}

	/**
	 * Game.crash keeps the first uncaught exception of any thread. A game loop that died during
	 * the test therefore fails here, even when every assertion passed.
	 */
	@After
	public void gameLoopStillRuns() {
		assertNull(Game.crash);
	}

	/**
	 * Launch leaves the menu in state 0 with the sound, the explosion sprites and the hi-score
	 * image loaded. The pixel is polled, not asserted once, since painting happens later on the
	 * loop's thread.
	 */
	@Test
	public void launchLoadsAssetsAndShowsMenu() throws Exception {
		assertEquals(0, game.state);
		assertNotNull(Game.get("sound"));
		assertNotNull(game.explosions[77]);
		assertNotNull(Game.get("hiScoreImage"));
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return Game.screen(120, 100) == 0x203050;
			}
		});
	}

	/**
	 * '8' moves down one entry. Six more downs from 1 stop at 5, so the index is clamped, not
	 * wrapped. '2' and '4' together take it from 5 to 3, and '5' opens entry 3 as state 3.
	 */
	@Test
	public void menuMovesBetweenSixEntries() throws Exception {
		Game.press('8');
		assertEquals(1, Game.num("menuIndex"));
		for (int i = 0; i < 6; i++) {
			Game.press(GameTexts.KEY_DOWN);
		}
		assertEquals(5, Game.num("menuIndex"));
		Game.press('2');
		Game.press('4');
		assertEquals(3, Game.num("menuIndex"));
		Game.press('5');
		assertEquals(3, game.state);
	}

	/**
	 * Without the paid flag, Fire on Start is ignored; the sleep gives the loop time to act. Then
	 * a true boolean is written to record 1 of "puzzle_isPay", and the canvas is restarted so it
	 * reads that record. Now Fire passes through state 6 subState 1 into play with 10 on both
	 * counters. The store is deleted in finally, so later tests in this JVM start unpaid.
	 */
	@Test
	public void startNeedsPurchase() throws Exception {
		Game.press(GameTexts.KEY_FIRE);
		Thread.sleep(150);
		assertEquals(0, game.state);
		assertEquals(Boolean.FALSE, Game.get("paid"));

		// A purchase stored earlier is read when the canvas starts.
		RecordFile file = new RecordFile();
		file.setStoreName("puzzle_isPay");
		file.setRecordId(1);
		java.io.DataOutputStream out = file.getOutputStream();
		out.writeBoolean(true);
		out.close();
		try {
			game = Game.start();
			Game.press(GameTexts.KEY_FIRE);
			assertEquals(6, game.state);
			assertEquals(1, game.subState);
			Game.waitForState(5);
			assertEquals(10, Game.num("timerLeft"));
			assertEquals(10, Game.num("puzzleLeft"));
		} finally {
			RecordStore.deleteRecordStore("puzzle_isPay");
		}
	}

	/**
	 * The pair starts near the top and the wait makes sure it is falling before keys are sent.
	 * Left moves it one 24-pixel column, from 62 to 38. After the turns the two pieces end side by
	 * side at the same height. Holding KEY_DOWN without releasing it drops the pair until it
	 * locks, for a score of 1. Column 2 puts the pieces at indices 74 and 75, and the timer goes
	 * from 10 to 9. The preview's type moves into the new falling piece, which starts at y -23,
	 * and a new preview object replaces it.
	 */
	@Test
	public void pairMovesRotatesDropsAndLocks() throws Exception {
		Game.play();
		Game.layOut(new int[] {}, 2, 1, 2);
		game.pieces[3].setPosition(62, 1);
		game.pieces[2].setPosition(62, -23);
		game.state = 5;
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return game.pieces[3].getY() > 1;
			}
		});
		Game.press(GameTexts.KEY_LEFT);
		assertEquals(38, game.pieces[2].getX());
		Game.press(GameTexts.KEY_UP);
		Game.press('6');
		assertEquals(86, game.pieces[3].getX());
		Game.press('5');
		assertEquals(62, game.pieces[2].getX());
		assertEquals(game.pieces[3].getY(), game.pieces[2].getY());

		BlockSprite preview = game.pieces[0];
		long start = System.currentTimeMillis();
		game.keyPressed(GameTexts.KEY_DOWN);
		Game.waitForScore(1);
		game.keyReleased(GameTexts.KEY_DOWN);
		// Falling one pixel a tick would take over 12 s.
		assertTrue(System.currentTimeMillis() - start < 6000);
		assertEquals(1, game.board[74].getType());
		assertEquals(2, game.board[75].getType());
		assertEquals(9, Game.num("timerLeft"));
		assertEquals(-23, game.pieces[2].getY());
		assertEquals(preview.getType(), game.pieces[2].getType());
		assertNotSame(preview, game.pieces[0]);

		// A pair that has reached the floor still moves in the tick before it locks.
		Game.layOut(new int[] {}, 2, 1, 2);
		// The pieces sit on the floor row (y 265), side by side in columns 1 and 2. Left still
		// moves pieces[2] from 38 to 14.
		game.pieces[2].setPosition(38, 265);
		game.pieces[3].setPosition(62, 265);
		game.state = 5;
		Game.press(GameTexts.KEY_LEFT);
		assertEquals(14, game.pieces[2].getX());
	}

	@Test
	public void crashTilesExplodeAndChain() throws Exception {
		Game.play();
		// Red, red and a blue crash tile over the red; a red crash tile under blue lands on the
		// second red. Once the reds are gone the blues meet: a two-step combo.
		Game.layOut(new int[] { 1, 1, 0, 0, 0, 0, 6 }, 1, 2, 5);
		// layOut put red at 72 and 73 and the type-6 tile at 66, above the first red. The falling
		// pair drops in column 1.
		game.state = 5;
		Game.waitFor(new Game.Condition() {
			public boolean holds() throws Exception {
				// Both parts are needed: combo2Count alone turns 1 while the chain is still
				// running, and state 5 alone holds before the lock.
				return Game.num("combo2Count") == 1 && game.state == 5;
			}
		});
		// 71 in all: the lock's 1, three removed blocks at 10 and two at 20. Five blocks are
		// counted, the multiplier is back to 1, and all 78 cells are empty.
		assertEquals(1 + 3 * 10 + 2 * 20, Game.num("score"));
		assertEquals(5, Game.num("puzzleCount"));
		assertEquals(1, Game.num("comboMultiplier"));
		assertEquals(78, game.countEmpty());
	}

	@Test
	public void wildcardRemovesItsColour() throws Exception {
		Game.play();
		// Red, blue and red go at 72 to 74. A wildcard (type 0) falls in column 0 onto the first
		// red, with type 3 on top.
		Game.layOut(new int[] { 1, 2, 1 }, 0, 3, 0);
		game.state = 5;
		// The score reaches 31 before the removed blocks have fallen, so the test also waits for
		// state 5. Both reds and the wildcard go, type 3 drops to the floor, and blue stays.
		Game.waitForScore(31);
		Game.waitForState(5);
		assertEquals(3, game.board[72].getType());
		assertEquals(2, game.board[73].getType());
		assertNull(game.board[74]);

		Game.hold();
		// With cycleCount at 25, spawnPieces gives a wildcard as the preview.
		game.cycleCount = 25;
		game.spawnPieces();
		assertEquals(0, game.pieces[0].getType());
	}

	@Test
	public void timerDropsCountingBlocks() throws Exception {
		Game.play();
		// Column 5 keeps the pair at 77 and 71, apart from the three counting blocks that a timer
		// of 1 drops at 72 to 74. That leaves 78 - 5 = 73 empty cells, and the timer starts again
		// at 10.
		Game.layOut(new int[] {}, 5, 1, 2);
		Game.set("timerLeft", 1);
		Game.set("puzzleLeft", 3);
		game.state = 5;
		Game.waitForScore(1);
		for (int i = 72; i < 75; i++) {
			assertEquals(5, game.board[i].getFrame());
		}
		assertEquals(73, game.countEmpty());
		assertEquals(1, Game.num("turnCount"));
		assertEquals(10, Game.num("timerLeft"));

		Game.hold();
		game.pieces[2].setType(3);
		game.pieces[3].setType(4);
		game.state = 5;
		game.keyPressed(GameTexts.KEY_DOWN);
		// A second lock moves each counting block down one frame, from 5 to 4.
		Game.waitForScore(2);
		assertEquals(4, game.board[72].getFrame());

		// A lock that both starts an explosion and overflows the board ends the game, and the
		// next game's first lock explodes nothing.
		Game.layOut(new int[] { 1 }, 0, 2, 5);
		Game.set("timerLeft", 1);
		Game.set("puzzleLeft", 100);
		game.state = 5;
		// The crash tile lands on the red at 72 while a puzzleLeft of 100 fills the board, so the
		// game ends. '0' and the right soft key leave the game-over screen before the new game.
		waitForGameOverKeys();
		Game.press('0');
		Game.press(GameTexts.KEY_SOFT_RIGHT);
		Game.play();
		Game.layOut(new int[] {}, 5, 1, 2);
		game.state = 5;
		Game.waitForScore(1);
		Thread.sleep(150);
		// Still in play after the first lock and a pause, with no explosion left over from the
		// last game.
		assertEquals(5, game.state);
	}

	@Test
	public void levelGoalUnlocksNextLevel() throws Exception {
		Game.play();
		Game.layOut(new int[] {}, 0, 1, 2);
		// Five turns already counted, so this one lock reaches the goal. unlockedLevel 0 lets the
		// new level be stored.
		Game.set("unlockedLevel", 0);
		Game.set("turnCount", 5);
		game.state = 5;
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return game.state == 6 && game.subState == 5;
			}
		});
		// The level goes from 1 to 2, and record 2 of "GameData" now holds 1.
		assertEquals(2, Game.num("currentLevel"));
		assertEquals(1, Game.record(2));
		// Level 2's timer of 5, less the lock that reached the goal.
		assertEquals(4, Game.num("timerLeft"));
		assertEquals(0, Game.num("turnCount"));
	}

	@Test
	public void missionScreenPausesAndResumes() throws Exception {
		Game.play();
		// The right soft key opens the mission screen as state 6 subState 5. A second press
		// returns to play. Pausing the MIDlet opens the same screen, and the left soft key resumes
		// with the falling piece unchanged.
		Game.press(GameTexts.KEY_SOFT_RIGHT);
		assertEquals(6, game.state);
		assertEquals(5, game.subState);
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return Game.screen(5, 200) == 0xD8D8C8;
			}
		});
		Game.press(GameTexts.KEY_SOFT_RIGHT);
		assertEquals(5, game.state);

		Game.midlet.pauseApp();
		assertEquals(6, game.state);
		int type = game.pieces[2].getType();
		Game.press(GameTexts.KEY_SOFT_LEFT);
		assertEquals(5, game.state);
		assertEquals(type, game.pieces[2].getType());
	}

	@Test
	public void quitPromptEndsOrResumes() throws Exception {
		Game.play();
		// The left soft key asks to quit (subState 6), and the right soft key resumes. A second
		// left press confirms. The score set to 40 checks that quitting resets it to 0 on the way
		// back to the menu.
		Game.press(GameTexts.KEY_SOFT_LEFT);
		assertEquals(6, game.subState);
		Game.press(GameTexts.KEY_SOFT_RIGHT);
		assertEquals(5, game.state);
		Game.press(GameTexts.KEY_SOFT_LEFT);
		Game.set("score", 40L);
		Game.press(GameTexts.KEY_SOFT_LEFT);
		assertEquals(0, game.state);
		assertEquals(0, Game.num("score"));
	}

	/**
	 * Fills the spawn column to the top, so the next pair cannot fit, and waits for the game-over
	 * screen to take keys.
	 */
	private void topOut(long score) throws Exception {
		// Board index 72 - row * 6 + 3 puts one block in every row of column 3, types 1 and 2 by
		// turn, and the next pair spawns in that same column.
		int[] cells = new int[72];
		for (int row = 0; row < 12; row++) {
			cells[row * 6 + 3] = row % 2 + 1;
		}
		Game.layOut(cells, 3, 1, 2);
		Game.set("score", score);
		game.state = 5;
		waitForGameOverKeys();
	}

	private void waitForGameOverKeys() throws Exception {
		// State 7 is game over, and keys are waited for until gameOverFrame reaches 10.
		Game.waitForState(7);
		Game.waitFor(new Game.Condition() {
			public boolean holds() throws Exception {
				return Game.num("gameOverFrame") >= 10;
			}
		});
	}

	@Test
	public void gameOverEntersNameForHighScore() throws Exception {
		Game.play();
		// After a level-up, a score under the table only shows the ranking.
		Game.set("rankingLevel", 2);
		topOut(99);
		// A score of 99, with rankingLevel at 2, goes on to the ranking (state 2) with no name
		// entry.
		Game.press('0');
		assertEquals(2, game.state);

		Game.press(GameTexts.KEY_SOFT_RIGHT);
		Game.play();
		topOut(6000);
		// The three keys and Fire enter the name that becomes entry 0 of table 0. Records 3 to 12
		// hold the ten scores, best first, so 6000 goes to record 3 and 1000 is at record 12.
		Game.press('8');
		Game.press('6');
		Game.press('2');
		Game.press(GameTexts.KEY_FIRE);
		assertEquals(2, game.state);
		String[][] names = (String[][]) Game.get("recordNames");
		assertEquals("OAT", names[0][0]);
		assertEquals(6000, Game.record(3));
		assertEquals(1000, Game.record(12));
	}

	@Test
	public void soundSettingIsSavedAndReadAtLaunch() throws Exception {
		assertEquals(Boolean.TRUE, Game.get("soundOn"));
		// Entry 1 opens state 1, where '5' turns sound off. The right soft key returns to the menu
		// and stores 0 in record 1.
		Game.press('8');
		Game.press('5');
		assertEquals(1, game.state);
		Game.press('5');
		Game.press(GameTexts.KEY_SOFT_RIGHT);
		assertEquals(0, game.state);
		assertEquals(0, Game.record(1));

		// The restart reads record 1, so sound starts off. Fire, then the left and the right soft
		// key, store 1 again.
		game = Game.start();
		assertEquals(Boolean.FALSE, Game.get("soundOn"));
		Game.set("menuIndex", 1);
		Game.press(GameTexts.KEY_FIRE);
		Game.press(GameTexts.KEY_SOFT_LEFT);
		Game.press(GameTexts.KEY_SOFT_RIGHT);
		assertEquals(1, Game.record(1));
	}

	@Test
	public void rankingShowsStoredScores() throws Exception {
		Game.set("menuIndex", 2);
		Game.press('5');
		assertEquals(2, game.state);
		long[][] scores = (long[][]) Game.get("recordScores");
		// Score i of table 0 is record i + 3, so the ten scores shown are records 3 to 12.
		for (int i = 0; i < 10; i++) {
			assertEquals(Game.record(i + 3), scores[0][i]);
		}
		Game.press(GameTexts.KEY_SOFT_RIGHT);
		assertEquals(0, game.state);
	}

	@Test
	public void helpPagesScrollAndCodeListNeedsALevel() throws Exception {
		Game.set("menuIndex", 3);
		// Entry 3 opens help; moving down one item and choosing it gives subState 2.
		Game.press('5');
		Game.press('8');
		Game.press('5');
		assertEquals(2, game.subState);
		// Thirty downs stop at helpCombo.length - 8, and '2' moves back up one line.
		for (int i = 0; i < 30; i++) {
			Game.press('8');
		}
		assertEquals(GameTexts.helpCombo.length - 8, Game.num("comboScroll"));
		Game.press('2');
		assertEquals(GameTexts.helpCombo.length - 9, Game.num("comboScroll"));
		Game.press(GameTexts.KEY_SOFT_RIGHT);
		assertEquals(0, game.subState);

		Game.press('8');
		Game.press('8');
		// The item two places further down stays shut (subState 0) while unlockedLevel is 0. With
		// 21 it opens as subState 4, where scrolling stops at 36.
		Game.set("unlockedLevel", 0);
		Game.press('5');
		assertEquals(0, game.subState);
		Game.set("unlockedLevel", 21);
		Game.press('5');
		assertEquals(4, game.subState);
		for (int i = 0; i < 40; i++) {
			Game.press('8');
		}
		assertEquals(36, Game.num("codesScroll"));
		Thread.sleep(150);
		Game.press(GameTexts.KEY_SOFT_RIGHT);
		Game.press(GameTexts.KEY_SOFT_RIGHT);
		assertEquals(0, game.state);
	}

	@Test
	public void aboutCodesChooseLevelAndRevealCodes() throws Exception {
		// Entry 4 opens state 4. The two codes raise unlockedLevel to 21, and the next game starts
		// at level 12 with puzzleLeft 25.
		Game.set("menuIndex", 4);
		Game.press('5');
		assertEquals(4, game.state);
		Game.type("*852492#");
		Game.type("*728226#");
		assertEquals(21, Game.num("unlockedLevel"));
		Game.press(GameTexts.KEY_SOFT_RIGHT);
		Game.play();
		assertEquals(12, Game.num("currentLevel"));
		assertEquals(25, Game.num("puzzleLeft"));
	}

	@Test
	public void codesInPlay() throws Exception {
		Game.play();
		// Each code acts at once in play. The first makes the falling upper piece a wildcard (type
		// 0), and the second sets the multiplier to 5. The next two together bring the score to
		// 11000, and the last moves to level 2 with subState 7.
		Game.type("*227877#");
		assertEquals(0, game.pieces[2].getType());
		Game.type("*523637#");
		assertEquals(5, Game.num("comboMultiplier"));
		Game.type("*910000#");
		Game.type("*991000#");
		assertEquals(11000, Game.num("score"));
		Game.type("*488656#");
		assertEquals(2, Game.num("currentLevel"));
		assertEquals(7, game.subState);
	}

	@Test
	public void creditsCodeFromAnyState() throws Exception {
		Game.set("menuIndex", 4);
		Game.press('5');
		// This code, typed on the about screen, gives state 9.
		Game.type("*850728#");
		assertEquals(9, game.state);
	}

	@Test
	public void levelTwelveEnding() throws Exception {
		Game.play();
		Game.layOut(new int[] {}, 0, 1, 2);
		// At level 12, one lock reaches the goal and brings subState 8.
		Game.set("currentLevel", 12);
		Game.set("score", 99998L);
		game.state = 5;
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return game.subState == 8;
			}
		});
		boolean bannerShown = false;
		// The banner shows only while subState is 8, so its pixel is polled for that whole time.
		// Afterwards the game is back in subState 5, the ending is flagged and record 2 holds 21.
		while (game.subState == 8) {
			bannerShown |= Game.screen(120, 150) == 0xF0C000;
			Thread.sleep(2);
		}
		assertTrue(bannerShown);
		assertEquals(5, game.subState);
		assertEquals(Boolean.TRUE, Game.get("endingShown"));
		assertEquals(21, Game.record(2));
	}
}
