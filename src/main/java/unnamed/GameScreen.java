/*
 * Runs one round of the game. The constructor builds the player and two background layers.
 * loadImages must run before init or nextLevel, because placing enemies reads the first enemy
 * sprite's width; init then resets score, lives and level and spawns the first wave. move advances
 * positions, update steps the animation counters, and paint draws the scene and also resolves
 * hits, adding points and changing GameCanvas.gameState. enemyEscaped takes lives and, once none
 * are left, ends the game and stores a new high score through ConfigStore; score, level, lives and
 * images are static and so shared by every instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.Midlet;

public final class GameScreen
{
	private int height = ScreenInfo.height;
	private int width = ScreenInfo.width;
	private static int score;
	private static int highScore;
	private static String highScoreText;
	private static int level = 1;
	static int speed = 2;
	GameCanvas game;
	public Player player;
	private Background[] backgrounds;
	private Enemy[] enemies;
	private static int spriteCount = 3;
	public static Sprite[] enemySprites = new Sprite[3];
	public static int enemyCount;
	public static int gridCols;
	private static Sprite lifeSprite;
	/**
	 * Ten life slots, cleared from index 0 upward, so the last slot stays true until every other
	 * life is gone.
	 */
	private static boolean[] lifeFlags = {true, true, true, true, true, true, true, true, true, true};
	/**
	 * Frame order for the eight-frame life animation, which update advances by one frame per call.
	 */
	private static int[] lifeFrames = {0, 1, 2, 3, 4, 5, 6, 7};
	private static Image scoreFrame;
	private static Image highScoreFrame;

	public GameScreen(GameCanvas game)
	{
		this.game = game;
		this.player = new Player(this);
		this.backgrounds = new Background[2];

		for (int i = 0; i < 2; i++)
		{
			this.backgrounds[i] = new Background(this, i + 1);
		}

	}

	public final void init()
	{
		score = 0;
		// Set to 0 so the nextLevel call below raises it to 1 and spawns the first wave.
		level = 0;
		highScoreText = ConfigStore.getValue("HIGH_SCORE");

		// An empty stored value means no high score yet; a value that fails to parse is only
		// logged and leaves highScore at whatever it held before.
		if (highScoreText.length() == 0)
		{
			highScore = 0;
		} else
		{
			try
			{
				highScore = Integer.parseInt(highScoreText);

			} catch (Exception error)
			{
				error.printStackTrace();
			}
		}

		this.player.reset();
		this.nextLevel();

		for (int i = 0; i < lifeFlags.length; i++)
		{
			lifeFlags[i] = true;
		}

	}

	public final void nextLevel()
	{
		// Levels 1 to 11 each have a fixed (cols, count) pair, and every level from 12 up reuses
		// (4, 4), so level 15 spawns four enemies.
		level++;

		if (level == 1)
		{
			this.spawnEnemies(2, 2);
		} else if (level == 2)
		{
			this.spawnEnemies(1, 3);
		} else if (level == 3)
		{
			this.spawnEnemies(2, 2);
		} else if (level == 4)
		{
			this.spawnEnemies(2, 3);
		} else if (level == 5)
		{
			this.spawnEnemies(3, 2);
		} else if (level == 6)
		{
			this.spawnEnemies(3, 3);
		} else if (level == 7)
		{
			this.spawnEnemies(3, 4);
		} else if (level == 8)
		{
			this.spawnEnemies(2, 4);
		} else if (level == 9)
		{
			this.spawnEnemies(4, 2);
		} else if (level == 10)
		{
			this.spawnEnemies(2, 3);
		} else if (level == 11)
		{
			this.spawnEnemies(4, 3);
		} else if (level >= 12)
		{
			this.spawnEnemies(4, 4);
		}

	}

	/**
	 * cols is only stored in gridCols, while count decides how many new Enemy objects replace the
	 * previous wave. X positions are drawn so that a sprite fits inside the screen width, and Y
	 * positions between height and twice height start each wave below the visible area.
	 */
	private void spawnEnemies(int cols, int count)
	{
		gridCols = cols;
		enemyCount = count;
		this.enemies = null;
		this.enemies = new Enemy[enemyCount];

		for (int i = 0; i < enemyCount; i++)
		{
			this.enemies[i] = new Enemy(this);
		}

		int[] xs = new int[enemyCount];
		int[] ys = new int[enemyCount];
		int[] xPositions = ScreenInfo.fillRandom(xs, 0, width - enemySprites[0].getWidth());
		int[] yPositions = ScreenInfo.fillRandom(ys, height, 2 * height);

		for (int i = 0; i < enemyCount; i++)
		{
			this.enemies[i].spawn(xPositions[i], yPositions[i]);
		}

	}

	final void loadImages()
	{
		try
		{
			for (int i = 0; i < spriteCount; i++)
			{
				// Enemy sprites are sized to 4/15 of the screen width, e.g. 64 pixels on a
				// 240-pixel screen, and life icons to 1/15, or 16 pixels.
				enemySprites[i] = ScreenInfo.loadSprite(new StringBuffer().append("/enemy_").append(i + 1).append(".png").toString(), 3,
						3, (int) (width * 0.26666666666666666), (int) (width * 0.26666666666666666));
			}

			lifeSprite = ScreenInfo.loadSprite("/life.png", 1, 8, (int) (0.066666666666666666 * width), (int) (0.066666666666666666 * width));
			lifeSprite.setFrameSequence(lifeFrames);
			// Frame sizes come from the current font so the score and high score text fit inside
			// them, with a height of two letter widths.
			scoreFrame = ScreenInfo.scaleImage(Image.createImage("/frame.png"), game.font.stringWidth("SCORE:   "), 2 * game.font.stringWidth("A"));
			highScoreFrame = ScreenInfo.scaleImage(Image.createImage("/frame.png"), game.font.stringWidth("Highscore:    "),
                    2 * game.font.stringWidth("A"));

			ScreenInfo.scaleImage(Image.createImage("/frame.png"), game.font.stringWidth("Nos: "), 2 * game.font.stringWidth("A"));

			this.player.loadSprites();

			for (int i = 0; i < 2; i++)
			{
				this.backgrounds[i].load();
			}

		} catch (IOException error)
		{
		}

	}

	/**
	 * Drops the references to all loaded images; loadImages must run again before paint, update or
	 * spawnEnemies, since each of them dereferences these sprites.
	 */
	public final void unloadImages()
	{
		for (int i = 0; i < spriteCount; i++)
		{
			enemySprites[i] = null;
		}

		lifeSprite = null;
		scoreFrame = null;
		highScoreFrame = null;
		this.player.unloadSprites();

		for (int i = 0; i < 2; i++)
		{
			this.backgrounds[i].unload();
		}

	}

	/**
	 * Acts only while gameState is 1. While the last slot is still set, one life is cleared from
	 * the front, with a short vibration and a sound; with ten slots, the eleventh escape finds
	 * them all cleared and ends the game instead.
	 */
	public final void enemyEscaped()
	{
		if (GameCanvas.gameState != 1)
		{
			return;
		}
		else if (lifeFlags[(lifeFlags.length - 1)])
		{
			// Still has lives left: take away the first remaining one
			for (int i = 0; i < lifeFlags.length; i++)
			{
				if (lifeFlags[i])
				{
					lifeFlags[i] = false;

					break;
				}
			}

			Display.getDisplay(game.midlet).vibrate(500);
			game.midlet.sound.play(6);
		} else
		{
			// State 4 makes paint show the final score and the high score; the score is saved only
			// if it beats the stored high score.
			GameCanvas.gameState = 4;
			game.midlet.sound.stop();
			game.midlet.sound.play(3);
			Display.getDisplay(game.midlet).vibrate(1000);

			if (score > highScore)
			{
				highScore = score;
				ConfigStore.setValue("HIGH_SCORE", new StringBuffer().append("").append(highScore).toString());
			}

		}

	}

	public final void paint(Graphics graphics)
	{
		this.backgrounds[0].paint(graphics);

		for (int i = 0; i < enemyCount; i++)
		{
			Enemy enemy = this.enemies[i];
			// The frame comes from the enemy's frame table, indexed by its animation state and by
			// the step counter that update cycles from 0 to 2.
			enemy.sprite.setFrame(enemy.frames[enemy.animState][enemy.stepCounter]);
			enemy.sprite.setPosition(enemy.posX, enemy.posY);
			enemy.sprite.paint(graphics);

			// A hit needs pixel-level collision, the gun showing frame 1, and an enemy that is not
			// already retreating, so an enemy cannot score twice while it retreats.
			if ((this.enemies[i].sprite.collidesWith(this.player.playerSprite, true)) && (!this.enemies[i].retreating) && (Player.gunFrame == 1))
			{
				this.enemies[i].retreating = true;
				score += 2;
				this.game.midlet.sound.play(4);
                                // Score rises in steps of 2 from 0, so it lands exactly on each
                                // multiple of 100, and reaching 100, 200 and so on sets gameState
                                // to 3.
                                if(score % 100 == 0 )
                                GameCanvas.gameState = 3 ;

			}

		}

                
		// The second background is drawn after the enemies, so it covers them.
		this.backgrounds[1].paint(graphics);

		// Lives form one right-aligned row under the ad area. With 16-pixel icons on a 240-pixel
		// screen the row starts at x = 80, and cleared slots leave gaps because x advances either
		// way.
		int x = width - (lifeFlags.length * lifeSprite.getWidth());
		int y = Midlet.AdHeight + lifeSprite.getHeight() / 2;

		for (int i = 0; i < lifeFlags.length; i++)
		{
			if (lifeFlags[i])
			{
				lifeSprite.setPosition(x, y);
				lifeSprite.paint(graphics);
			}

			x += lifeSprite.getWidth();
		}

		this.player.drawPlayer(graphics);
		this.player.drawGun(graphics);
		graphics.setColor(25, 25, 25);

		// Outside game over, the score sits in its frame at the top right below the lives; in
		// state 4 the score and high score are stacked below the screen centre, offset by half the
		// game-over image's height.
		if (GameCanvas.gameState != 4)
		{
			graphics.drawImage(scoreFrame, this.width - (scoreFrame.getWidth() / 2) + 1, Midlet.AdHeight + (3 * lifeSprite.getHeight()) / 2 + 1,
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(new StringBuffer().append("Score:").append(score).toString(), this.width - (scoreFrame.getWidth() / 2) + 2,
					Midlet.AdHeight + (3 * lifeSprite.getHeight()) / 2 + 1, Graphics.TOP | Graphics.HCENTER);
		} else if (GameCanvas.gameState == 4)
		{
			graphics.drawImage(highScoreFrame, this.width / 2, this.height / 2 + GameCanvas.gameOverImage.getHeight() / 2,
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(new StringBuffer().append("Score:").append(score).toString(), this.width / 2,
					this.height / 2 + GameCanvas.gameOverImage.getHeight() / 2 + 2, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(highScoreFrame, this.width / 2, this.height / 2 + GameCanvas.gameOverImage.getHeight() / 2 + highScoreFrame.getHeight() + 2,
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(new StringBuffer().append("Highscore:").append(highScore).toString(), this.width / 2,
					this.height / 2 + GameCanvas.gameOverImage.getHeight() / 2 + highScoreFrame.getHeight() + 4, Graphics.TOP | Graphics.HCENTER);
		}

	}

	final void update()
	{
		Player.resetGunFrame();
		lifeSprite.nextFrame();

		// Each step counter cycles 0, 1, 2, 0, which keeps it within the columns 0 to 2 that paint
		// reads.
		for (int i = 0; i < enemyCount; i++)
		{
			this.enemies[i].stepCounter += 1;

			if (this.enemies[i].stepCounter > 2)
			{
				this.enemies[i].stepCounter = 0;
			}

		}

	}

	final void move()
	{
		this.player.update();

		for (int i = 0; i < enemyCount; i++)
		{
			this.enemies[i].update();
		}

	}
}
