/*
 * Drives the maze window through its Swing components on the event dispatch thread. It opens the
 * frame once, finds buttons by their text and spinners by their label and titled panel, clicks
 * GENERATE and paints the scroll pane's view into an image. Pictures are compared pixel by pixel,
 * either with each other or with a Maze built from the same seeds, so the tests depend on the
 * static Maze.RND being set through the seed spinners before each generate. Animation, pause and
 * stop are timed behaviour, checked by polling with await until the picture matches or the time
 * limit passes.
 */
package net.solvolin.nekokiss.algorithm.make_maze.extend_wall;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VisualizedFrameTest {
	/**
	 * Control labels, matched exactly against button texts, spinner labels and panel titles.
	 */
	private static final String GENERATE = "\u751f\u6210";
	private static final String ANIMATION = "\u30a2\u30cb\u30e1\u30fc\u30b7\u30e7\u30f3";
	private static final String DELAY = "\u63cf\u753b\u901f\u5ea6";
	private static final String PAUSE = "\u4f11\u6b62/\u518d\u958b";
	private static final String STOP = "\u4e2d\u6b62";
	private static final String THIN = "\u8584\u3044\u58c1";
	private static final String BLOCK = "\u30d6\u30ed\u30c3\u30af\u58c1";
	private static final String SEED = "Seed \u3092\u6307\u5b9a\u3059\u308b";
	private static final String[] XYZW = { "x", "y", "z", "w" };
	/**
	 * The xor128 reference seeds, held as longs because the seed spinners show each 32-bit seed as
	 * unsigned, the form that rndState compares against.
	 */
	private static final long[] SEEDS = { 123456789, 362436069, 521288629, 88675123 };

	/**
	 * The one VisualizedFrame, shared by every test; reset puts its controls back before each
	 * test.
	 */
	private static Frame frame;

	@BeforeAll
	static void start() throws Exception {
		VisualizedFrame.main(new String[0]);
		// Looked up on the event thread after main returns. get() fails the setup if no
		// VisualizedFrame exists yet.
		frame = edt(() -> Arrays.stream(Frame.getFrames()).filter(f -> f instanceof VisualizedFrame).findFirst().get());
	}

	@BeforeEach
	void reset() throws Exception {
		run(() -> {
			// Ends any run a previous test left going, since GENERATE is ignored while a run is
			// active.
			button(STOP).doClick();
			button(ANIMATION).setSelected(false);
			button(THIN).setSelected(false);
			spinner(BLOCK, "Width").setValue(25);
			spinner(BLOCK, "Height").setValue(25);
			// Index 2 is block scale 4, as drawsBlockWallMazesAtEachBlockSize shows.
			find(frame, JComboBox.class, c -> true).setSelectedIndex(2);
			spinner(null, DELAY).setValue(1);
		});
		// Ticks the seed box and loads the reference seeds, so the first generate in each test
		// matches MazeTest.generate.
		seeds(SEEDS);
	}

	@Test
	void startOpensTheWindow() throws Exception {
		run(() -> {
			assertEquals("\u58c1\u4f38\u3070\u3057\u6cd5\u8ff7\u8def\u751f\u6210\u8996\u899a\u5316", frame.getTitle());
			assertTrue(frame.isVisible());
			find(frame, JScrollPane.class, s -> true);
			find(frame, JLabel.class, l -> l.getText().startsWith("Width "));
			for (String text : new String[] { GENERATE, ANIMATION, PAUSE, STOP, THIN, SEED }) {
				button(text);
			}
		});
	}

	@Test
	void drawsBlockWallMazesAtEachBlockSize() throws Exception {
		// Combo indexes 0 to 3 give scales 1, 2, 4 and 8, so a 25x25 maze is drawn 25, 50, 100 or
		// 200 pixels square.
		int[] sizes = { 1, 2, 4, 8 };
		for (int i = 0; i < sizes.length; i++) {
			int index = i;
			run(() -> find(frame, JComboBox.class, c -> true).setSelectedIndex(index));
			BufferedImage img = generate();
			assertEquals(25 * sizes[i], img.getWidth());
			assertEquals(25 * sizes[i], img.getHeight());
			// Each size is right-aligned in three characters, as in "Width  25" or "Width   7".
			assertEquals("Width  25, Height  25", label());
			assertDrawsMaze(img, 25, 25, sizes[i]);
		}
	}

	@Test
	void animationEndsOnTheSamePictureAsAnInstantDraw() throws Exception {
		// Each pair is {combo index, 1 for thin walls}.
		for (int[] setting : new int[][] { { 0, 0 }, { 2, 0 }, { 2, 1 } }) {
			run(() -> {
				find(frame, JComboBox.class, c -> true).setSelectedIndex(setting[0]);
				button(THIN).setSelected(setting[1] == 1);
			});
			// Re-seeding before both the instant run and the animated run makes them build the
			// same maze, so only the timing differs.
			seeds(SEEDS);
			BufferedImage instant = generate();
			seeds(SEEDS);
			run(() -> {
				button(ANIMATION).setSelected(true);
				button(GENERATE).doClick();
			});
			// Taken straight after the click, so the run cannot yet have drawn every wall. await
			// then allows up to 20 s to reach the final picture.
			assertFalse(same(instant, picture()), "the walls come one pair a tick");
			await(() -> same(instant, picture()));
			// This also shows the animation has ended, since GENERATE is acted on again only once
			// a run stops.
			assertGenerateIsTaken();
		}
	}

	@Test
	void drawsThinWallMazesAndKeepsTheSizesInStep() throws Exception {
		run(() -> {
			button(THIN).setSelected(true);
			spinner(THIN, "Width").setValue(12);
			spinner(THIN, "Height").setValue(12);
			// Width 7 is overwritten: a thin maze of 12 corresponds to a block maze of 2*12+1 = 25
			// cells.
			spinner(BLOCK, "Width").setValue(7);
		});
		BufferedImage img = generate();
		assertEquals(97, img.getWidth());
		assertEquals(97, img.getHeight());
		assertEquals("Width  12, Height  12", label());
		assertEquals(25, edt(() -> spinner(BLOCK, "Width").getValue()));
		// Checked as a 25x25 block maze at scale 4, sampling pixels 0, 4, …, 96 of the 97-pixel
		// image.
		assertDrawsMaze(img, 25, 25, 4);

		run(() -> {
			button(THIN).setSelected(false);
			spinner(BLOCK, "Width").setValue(9);
		});
		generate();
		// Back in block mode, width 9 gives a thin width of (9-1)/2 = 4.
		assertEquals(4, edt(() -> spinner(THIN, "Width").getValue()));
	}

	@Test
	void pauseHoldsResumeUsesTheNewDelayAndStopEndsTheRun() throws Exception {
		// The finished maze drawn instantly from the reference seeds, used below as the target.
		BufferedImage whole = generate();
		seeds(SEEDS);
		run(() -> {
			// At 250 ms a tick, only a few ticks have run after 600 ms, so the paused picture is
			// partial.
			spinner(null, DELAY).setValue(250);
			button(ANIMATION).setSelected(true);
			button(GENERATE).doClick();
		});
		Thread.sleep(600);
		run(() -> button(PAUSE).doClick());
		BufferedImage paused = picture();
		Thread.sleep(600);
		assertTrue(same(paused, picture()), "nothing is drawn while paused");
		assertFalse(same(paused, whole));

		run(() -> {
			spinner(BLOCK, "Width").setValue(7);
			// The width of 7 would show in the label if this GENERATE click were acted on during
			// the paused run.
			button(GENERATE).doClick();
		});
		assertEquals("Width  25, Height  25", label(), "generate is ignored during a run");

		run(() -> {
			// The delay is lowered before resuming, so the rest of the run must use 1 ms ticks to
			// finish within await.
			spinner(null, DELAY).setValue(1);
			button(PAUSE).doClick();
		});
		await(() -> same(whole, picture()));

		run(() -> {
			spinner(null, DELAY).setValue(250);
			spinner(BLOCK, "Width").setValue(25);
			button(GENERATE).doClick();
			// STOP is clicked in the same event-thread task as GENERATE, so the new run is cut off
			// before the picture below is taken.
			button(STOP).doClick();
		});
		BufferedImage stopped = picture();
		Thread.sleep(600);
		assertTrue(same(stopped, picture()), "nothing is drawn after stop");
		assertGenerateIsTaken();
	}

	@Test
	void seedsAreShownAndApplied() throws Exception {
		// Generator state read before an unticked generate. The seeds shown afterwards must equal
		// it, so an unticked run displays the state it started from.
		long[] state = rndState();
		run(() -> button(SEED).setSelected(false));
		BufferedImage unticked = generate();
		assertArrayEquals(state, shownSeeds());
		// The x spinner steps by 1 from the unsigned value it shows.
		assertEquals(state[0] + 1, edt(() -> ((Number) spinner("xor128", "x").getNextValue()).longValue()));

		run(() -> button(SEED).setSelected(true));
		// Ticking the box makes generate use the shown seeds, which rebuilds the same maze.
		assertTrue(same(unticked, generate()), "the shown seeds give the same maze");

		seeds(new long[4]);
		long[] next = rndState();
		generate();
		// After new seeds are loaded into the spinners, the seeds shown after generate must equal
		// the generator state read just before it.
		assertArrayEquals(next, shownSeeds());
	}

	@Test
	void evenBlockSizesAreLoweredToOdd() throws Exception {
		edt(() -> {
			JSpinner width = spinner(BLOCK, "Width");
			((JSpinner.DefaultEditor) width.getEditor()).getTextField().setText("24");
			width.commitEdit();
			return null;
		});
		generate();
		assertEquals("Width  23, Height  25", label());
	}

	private static void assertDrawsMaze(BufferedImage img, int width, int height, int scale) {
		Maze maze = MazeTest.generate(width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Samples the top-left pixel of each scaled cell. A wall is pure black in RGB,
				// with alpha masked off.
				boolean black = (img.getRGB(x * scale, y * scale) & 0xffffff) == 0;
				assertEquals(maze.isWall(x, y), black, "cell " + x + "," + y);
			}
		}
	}

	/**
	 * Clicks GENERATE repeatedly until the label shows width 7, which happens only once no run is
	 * active. await fails after 20 s otherwise.
	 */
	private static void assertGenerateIsTaken() throws Exception {
		run(() -> {
			button(ANIMATION).setSelected(false);
			button(THIN).setSelected(false);
			spinner(BLOCK, "Width").setValue(7);
		});
		await(() -> {
			generate();
			return label().equals("Width   7, Height  25");
		});
	}

	private static void seeds(long[] seeds) throws Exception {
		run(() -> {
			// Ticked first so the values are used by the next generate.
			button(SEED).setSelected(true);
			for (int i = 0; i < 4; i++) {
				spinner("xor128", XYZW[i]).setValue(seeds[i]);
			}
		});
	}

	private static long[] shownSeeds() throws Exception {
		return edt(() -> Arrays.stream(XYZW).mapToLong(n -> ((Number) spinner("xor128", n).getValue()).longValue()).toArray());
	}

	private static long[] rndState() {
		// Masks each int to unsigned to match the values the spinners show.
		return Arrays.stream(new int[] { Maze.RND.getX(), Maze.RND.getY(), Maze.RND.getZ(), Maze.RND.getW() })
				.mapToLong(v -> v & 0xffffffffL).toArray();
	}

	private static BufferedImage generate() throws Exception {
		run(() -> button(GENERATE).doClick());
		return picture();
	}

	private static BufferedImage picture() throws Exception {
		return edt(() -> {
			// Paints the scroll pane's view at its preferred size, so the image holds the whole
			// maze even where the viewport shows only part of it.
			JComponent view = (JComponent) find(frame, JScrollPane.class, s -> true).getViewport().getView();
			Dimension size = view.getPreferredSize();
			BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			view.paint(g);
			g.dispose();
			return img;
		});
	}

	private static boolean same(BufferedImage a, BufferedImage b) {
		// Equal widths with equal pixel arrays imply equal heights too, since each array's length
		// is width times height.
		return a.getWidth() == b.getWidth() && Arrays.equals(pixels(a), pixels(b));
	}

	private static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	private static String label() throws Exception {
		return edt(() -> find(frame, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Width ")).getText());
	}

	private static AbstractButton button(String text) {
		return find(frame, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** The spinner that follows the label in its panel; the panel is named by its border title. */
	private static JSpinner spinner(String panel, String label) {
		// A null panel searches the whole frame; the delay spinner is found this way.
		Container box = panel == null ? frame
				: find(frame, JPanel.class, p -> p.getBorder() instanceof TitledBorder t && t.getTitle().equals(panel));
		Component name = find(box, JLabel.class, l -> label.equals(l.getText()));
		Container parent = name.getParent();
		// Relies on the spinner being the next child after its label in the same parent.
		return (JSpinner) parent.getComponent(Arrays.asList(parent.getComponents()).indexOf(name) + 1);
	}

	private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		T found = search(root, type, test);
		assertNotNull(found, "no " + type.getSimpleName() + " found");
		return found;
	}

	/**
	 * Searches depth-first in child order and returns the first match, so a later duplicate is
	 * never reached.
	 */
	private static <T extends Component> T search(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			T found = c instanceof Container inner ? search(inner, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Polls every 20 ms for up to 20 s. The condition runs on the test thread, so it must do its
	 * Swing work through run or edt.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(20);
		}
	}

	private static void run(Runnable task) throws Exception {
		EventQueue.invokeAndWait(task);
	}

	private static <T> T edt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		// invokeAndWait blocks until the task ends on the event thread. The FutureTask keeps the
		// result or exception, and get() returns or rethrows it.
		EventQueue.invokeAndWait(future);
		return future.get();
	}
}
