/*
 * Plays the game's music and clips through MMAPI players: the crash clip is prefetched at
 * construction, the rest are created from a JAR resource on first play and reused. The enabled
 * flag gates every play method, but not loading or release. Each play call stops or releases the
 * player before it in a chain: menu music stops game music, ready stops menu music, fight releases
 * ready, game music releases fight and game over, crash and over stop game music, and game over
 * releases over.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {
	// メニュー用BGM
	private Player menuPlayer = null;
	// ゲーム用BGM
	private Player gamePlayer = null;
	// OVER音
	private Player overPlayer = null;
	// GAME OVER音
	private Player gameOverPlayer = null;
	// READY音
	private Player readyPlayer = null;
	// FIGHT音
	private Player fightPlayer = null;
	// 衝突音
	private Player crashPlayer = null;

	// 音声の設定　true:ON / false:OFF
	private boolean enabled;

	public SoundPlayer(boolean enabled) {
		setEnabled(enabled);
		loadCrashPlayer();
	}

	/**
	 * Only the flag changes; players already started keep playing until something stops them.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	// ゲームBGMの再生
	public void playGameMusic() {
		if (enabled) {
			releaseFightSound();
			releaseGameOverSound();
			if (gamePlayer == null) {
				try {
					gamePlayer = Manager.createPlayer(getClass()
							.getResourceAsStream("/ground.mid"), "audio/midi");
					// setLoopCount(-1) loops forever and must come before start, since a started
					// player rejects it.
					gamePlayer.setLoopCount(-1);
					gamePlayer.start();
				} catch (Exception e) {
				}
			} else {
				try {
					// An existing player resumes from where stopGameMusic left it rather than
					// restarting.
					gamePlayer.start();
				} catch (Exception e) {
				}
			}
		}
	}

	// ゲームBGMの停止
	private void stopGameMusic() {
		if (gamePlayer != null) {
			try {
				gamePlayer.stop();
			} catch (Exception e) {
			}
		}
	}

	// ゲームBGMを解放
	public void releaseGameMusic() {
		if (gamePlayer != null) {
			try {
				gamePlayer.close();
				gamePlayer = null;
				// Closing frees the player's resources, and nulling it makes the next play build a
				// fresh one.
				System.gc();
			} catch (Exception e) {
			}
		}
	}

	// メニューBGMの再生
	public void playMenuMusic() {
		if (enabled) {
			stopGameMusic();
			if (menuPlayer == null) {
				try {
					menuPlayer = Manager.createPlayer(getClass()
							.getResourceAsStream("/menu_ground.mid"),
							"audio/midi");
					menuPlayer.setLoopCount(-1);
					menuPlayer.start();
				} catch (Exception e) {
				}
			} else {
				try {
					menuPlayer.start();
				} catch (Exception e) {
				}
			}
		}
	}

	// メニューBGMの停止
	private void stopMenuMusic() {
		if (menuPlayer != null) {
			try {
				menuPlayer.stop();
			} catch (Exception e) {
			}
		}
	}

	// メニューBGMを解放
	public void releaseMenuMusic() {
		if (menuPlayer != null) {
			try {
				menuPlayer.close();
				menuPlayer = null;
				System.gc();
			} catch (Exception e) {
			}
		}
	}

	// READY音の再生
	public void playReadySound() {
		if (enabled) {
			stopMenuMusic();
			if (readyPlayer == null) {
				try {
					readyPlayer = Manager.createPlayer(
							getClass().getResourceAsStream("/audio/ready.wav"),
							"audio/x-wav");
				} catch (Exception e) {
				}
			}
			// If createPlayer failed, readyPlayer is still null and start throws a
			// NullPointerException that the catch absorbs, so the sound is skipped.
			try {
				readyPlayer.start();
			} catch (Exception e) {
			}
		}
	}

	// READY音を解放
	private void releaseReadySound() {
		if (readyPlayer != null) {
			try {
				readyPlayer.close();
				readyPlayer = null;
				System.gc();
			} catch (Exception e) {
			}
		}
	}

	// FIGHT音の再生
	public void playFightSound() {
		if (enabled) {
			releaseReadySound();
			if (fightPlayer == null) {
				try {
					fightPlayer = Manager.createPlayer(getClass()
							.getResourceAsStream("/audio/fight.wav"),
							"audio/x-wav");
				} catch (Exception e) {
				}
			}
			try {
				fightPlayer.start();
			} catch (Exception e) {
			}
		}
	}

	// FIGHT音を解放
	private void releaseFightSound() {
		if (fightPlayer != null) {
			try {
				fightPlayer.close();
				fightPlayer = null;
				System.gc();
			} catch (Exception e) {
			}
		}
	}

	// 衝突音をロード
	private void loadCrashPlayer() {
		try {
			crashPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					"/audio/crash.wav"), "audio/x-wav");
			// Prefetching acquires the clip's resources now, reducing delay on the first crash.
			crashPlayer.prefetch();
		} catch (Exception e) {
		}
	}

	// 衝突音を再生
	public void playCrashSound() {
		if (enabled) {
			if (crashPlayer == null) {
				loadCrashPlayer();
			}
			// Game music is only stopped, not released, so a later playGameMusic resumes it.
			stopGameMusic();
			try {
				crashPlayer.realize();
				// A clip that reached its end restarts from the beginning on start, so one player
				// serves every crash.
				crashPlayer.start();
			} catch (Exception e) {
			}
		}
	}

	// OVER音を再生
	public void playOverSound() {
		if (enabled) {
			stopGameMusic();
			if (overPlayer == null) {
				try {
					overPlayer = Manager.createPlayer(getClass()
							.getResourceAsStream("/audio/over.wav"),
							"audio/x-wav");
				} catch (Exception e) {
				}
			}
			try {
				overPlayer.start();
			} catch (Exception e) {
			}
		}
	}

	// OVER音を解放
	private void releaseOverSound() {
		if (overPlayer != null) {
			try {
				overPlayer.close();
				overPlayer = null;
				System.gc();
			} catch (Exception e) {
			}
		}
	}

	// GAME OVER音を再生
	public void playGameOverSound() {
		if (enabled) {
			// The over clip is closed here, so its next play reloads it from the resource.
			releaseOverSound();
			if (gameOverPlayer == null) {
				try {
					gameOverPlayer = Manager.createPlayer(getClass()
							.getResourceAsStream("/audio/game_over.wav"),
							"audio/x-wav");
				} catch (Exception e) {
				}
			}
			try {
				gameOverPlayer.start();
			} catch (Exception e) {
			}
		}
	}

	// GAME OVER音を解放
	private void releaseGameOverSound() {
		if (gameOverPlayer != null) {
			try {
				gameOverPlayer.close();
				gameOverPlayer = null;
				System.gc();
			} catch (Exception e) {
			}
		}
	}
}
