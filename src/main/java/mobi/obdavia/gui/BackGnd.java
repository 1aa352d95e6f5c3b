/*
 * Builds and animates a menu background: a tinted tile sprite sized to the screen width with
 * looping offset animations, six translucent four-corner shards laid in horizontal bands, and a
 * particle system seen through its own rotating camera. Init must run before Update or Draw, since
 * both read the static objects and arrays it fills. Update advances every animation and the
 * particle camera by the frame delta. Draw clears to light grey, draws each shard at its band plus
 * its animated offset and rotation, then draws the particles inside a push/pop of their camera.
 */
package mobi.obdavia.gui;

import android.graphics.PointF;

import java.util.ArrayList;

import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.Anim.AnimX;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.MyCamera;
import mobi.teldebex.gamelib.GLCore.Shard2D;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Parts.ParticlesNew;

public class BackGnd {

	public static int iAtlas;

	public static Sprite2D		SprBackGnd;
	public static float TileW, TileH;

	public static int NumTilesX;
	public static int NumTilesY;

	public static AnimSet Anims;

	public static Shard2D[]	shards;
	public static float[]		shardsBaseY;
	public static AnimSet[]	shardsAnims;

	public static ParticlesNew	particles;

	public static Anim			partsCameraRot;
	public static MyCamera		cameraParts;

	public static void Init()
	{
		{
			iAtlas = AtlasManager.loadAJPTexture("Gui/backgnd");

			SprBackGnd = Sprite2D.GetNew(0, 0).setTextureAtlas(iAtlas, 0);
			SprBackGnd.setColorOne(0xFF404040);

			TileW = GLView.scrW * 1.0f;
			SprBackGnd.setScaleToW(TileW);

			TileH = SprBackGnd.heightScaled();

			Anims = new AnimSet();

			// TileW equals the screen width, so NumTilesX is 1 here; for height, scrH 1920 with
			// TileH 800 gives ceil(2.4) = 3 rows.
			NumTilesX = (int) Math.ceil(GLView.scrW / TileW);
			NumTilesY = (int) Math.ceil(GLView.scrH / TileH);

			// One extra tile per axis covers the strip left uncovered when the grid is shifted by
			// the animations below, which move X within -TileW..0 and Y within -TileH..0.
			NumTilesX++;
			// Anim 2 loops X out to -TileW/2 and 0 and back over a cycle of 80000; anim 3
			// repeatedly ramps Y from -TileH to 0 over 20000.
			Anims.setAnim(2, new AnimX(new float[] { -TileW, -TileW / 2, 0, -TileW / 2, -TileW }, 80000, true));

			NumTilesY++;
			Anims.setAnim(3, new Anim1(-TileH, 0, 20000, true));
		}

		// six colored shards, one per horizontal band of the screen
		{
			final float W = GLView.scrW, H = GLView.scrH;

			// dh is one sixth of the screen height (one band) and dw one fifth of the width.
			float
				dh = H / 6f,
				dw = W * 0.20f;

			// Each shard spans W + dw, overhanging dw/2 past both screen edges, and 1.2 bands, so
			// neighbouring shards overlap.
			float W2 = (W + dw) / 2f;
			float H2 = dh * 1.2f / 2f;

			// From here dw and dh are jitter amplitudes: each corner moves at most ±W/30
			// horizontally and ±H/24 vertically.
			dw /= 3f;
			dh /= 2f;

			float dw_effect = 2.5f * dw;
			float dh_effect = 1.0f * dh;

			// Hues are 60 degrees apart from a random start and wrap at 360; a start of 330 gives
			// 330, 30, 90, 150, 210, 270.
			int _minHue = GLView.rnd.nextInt(359), hue_step = 60;
			ArrayList<Integer> hues = new ArrayList<Integer>();
			for (int i = 0; i < 6; i++)
				hues.add((int) ((_minHue + i * hue_step * 1.0f)) % 360);

			shards = new Shard2D[6];
			shardsBaseY = new float[6];

			shardsAnims = new AnimSet[6];

			PointF[] points = {
				new PointF(),
				new PointF(),
				new PointF(),
				new PointF(),
			};

			for (int i = 0; i < 6; i++)
			{
				// dh is now H/12, so band centres fall at (i + 0.5) * H/6; for H = 1200 that is
				// 100, 300, …, 1100.
				shardsBaseY[i] = (i + 0.5f) * dh * 2;

				shards[i] = Shard2D.GetNew();

				// The same four PointF objects are reused for every shard, so they are reset to
				// the rectangle corners before jittering.
				points[0].set(W2, H2);
				points[1].set(-W2, H2);
				points[2].set(W2, -H2);
				points[3].set(-W2, -H2);

				for (int ip = 0; ip < 4; ip++)
					points[ip].offset((GLView.rnd.nextFloat() - 0.5f) * dw, (GLView.rnd.nextFloat() - 0.5f) * dh);

				// each shard takes a distinct hue from the list
				int		hueIndex = GLView.rnd.nextInt(hues.size());
				int		hue = hues.get(hueIndex);
				hues.remove(hueIndex);
				// Alpha 0xC0 keeps the shards partly transparent over the clear colour.
				int color = 0xC0_000000 | MyTools.hsvToRgb(hue, 30, 80);

				shards[i].setColorOne(points, color);

				float[] x = new float[5], y = new float[5], rot = new float[5];
				for (int ip = 0; ip < 4; ip++)
				{
					x[ip] = (GLView.rnd.nextFloat() - 0.5f) * dw_effect;
					y[ip] = (GLView.rnd.nextFloat() - 0.5f) * dh_effect;
					rot[ip] = (GLView.rnd.nextFloat() - 0.5f) * 10;
				}
				// The fifth keyframe repeats the first so each looping animation returns to its
				// start without a jump.
				x[4] = x[0];
				y[4] = y[0];
				rot[4] = rot[0];

				// Durations vary by ±2200 around 8000 for movement and ±2800 around 10400 for
				// rotation, so the shards drift out of step; slots 1, 2 and 3 are read in Draw as
				// rotation, X and Y.
				shardsAnims[i] = new AnimSet()
					.setAnim(2, new AnimX(x, (int) (8000 + (GLView.rnd.nextFloat() - 0.5f) * 4400), true))
					.setAnim(3, new AnimX(y, (int) (8000 + (GLView.rnd.nextFloat() - 0.5f) * 4400), true))
					.setAnim(1, new AnimX(rot, (int) (10400 + (GLView.rnd.nextFloat() - 0.5f) * 5600), true));
			}
		}

		{
			particles = new ParticlesNew("Parts/mainmenu_backgnd2.ps", "Parts/parts")
				.setBasePaticleSizeWH(GLView.scrW / 8f)
				.setEmitRadius(GLView.scrW / 4, GLView.scrW / 2)
				.setEmitCoords(GLView.scrH / 2, GLView.scrH / 2)
				.activateSystem();

			// A square camera of side scrH, shifted right by (scrW - scrH) / 2, centres the
			// particle view horizontally.
			cameraParts = new MyCamera(GLView.scrH, GLView.scrH)
				.translateViewPort((GLView.scrW - GLView.scrH) / 2, 0)
				.calcVP();

			// particles camera slowly rotates in a random direction
			if (GLView.rnd.nextBoolean())
				partsCameraRot = new Anim1(0, 0.05f);
			else
				partsCameraRot = new Anim1(0, -0.05f);
		}
	}

	public static void Update(int delta)
	{
		Anims.update(delta);

		for (int i = 0; i < 6; i++)
			shardsAnims[i].update(delta);

		// The value returned by the rotation animation is passed to rotateZ each frame, and calcVP
		// rebuilds the view-projection afterwards.
		cameraParts.rotateZ(partsCameraRot.update(delta)).calcVP();

		particles.update(delta);
	}

	public static void Draw()
	{
		GLView.__setClearColor(0xFFCCCCCC);

		for (int i = 0; i < 6; i++)
		{
			shards[i].draw(Game.viewCenterX + shardsAnims[i].get(2), shardsBaseY[i] + shardsAnims[i].get(3),
				shardsAnims[i].get(1));
		}

		// pushCamera and popCamera must stay paired so drawing after this method goes back to the
		// previous camera.
		AtlasManager.setBlendWithAlfa();
		GLView.pushCamera(cameraParts);

		particles.draw();

		GLView.popCamera();
	}
}
