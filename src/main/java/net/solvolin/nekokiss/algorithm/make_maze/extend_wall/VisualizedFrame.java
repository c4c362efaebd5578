/*
 * Shows a Swing window that builds a maze with the Maze class and then draws its walls into an
 * image, either all at once or one wall pair per timer tick. The generate button calls generate(),
 * which reads the option controls and creates a Maze whose setWalls override appends each point
 * pair to the shared wallList queue. It then seeds Maze.RND, runs maze.generate() and calls
 * beginVisualize(), and the timer's actionPerformed consumes the queue two points at a time until
 * it is empty. The busy flag blocks a second generate while a run is active and is cleared by
 * endVisualize(), or at once when animation is off. The width and height fields first hold the
 * maze size in cells and are then overwritten with the image size in pixels, which paintMaze and
 * the scroll pane use.
 */
package net.solvolin.nekokiss.algorithm.make_maze.extend_wall;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The frame is its own Timer listener, so each tick runs actionPerformed on the Swing event
 * thread, where it shares wallList and img with generate() without locking.
 */
final class VisualizedFrame extends JFrame implements ActionListener
{
    /**
     * Label whose text can be set from any thread: setTextIL stores the string and posts the label
     * itself to the event queue, where run() applies it. Only the last stored text is kept, so two
     * calls before the posted run both end up showing the second string.
     */
    private static final class ILLabel extends JLabel implements Runnable
    {
        ILLabel() { super(); }

        @Override
        public final void run() { setText(text); }

        final void setTextIL(String text)
        {
            this.text = text;
            EventQueue.invokeLater(this);
        }

        private String text;
    }

    /**
     * Canvas for the maze image inside the scroll pane; painting is delegated to the frame's
     * paintMaze, and setSizeIL changes the preferred size on the event thread the same way ILLabel
     * changes text.
     */
    private final class MazePainter extends JComponent implements Runnable
    {
        MazePainter() { super(); }

        @Override
        protected final void paintComponent(Graphics g) { paintMaze(g); }

        @Override
        public final void run()
        {
            setPreferredSize(size);
            // Revalidating after the preferred size changes makes the enclosing JScrollPane lay
            // out again, so its scroll bars follow the new image size.
            revalidate();
        }

        final void setSizeIL(int width, int height)
        {
            this.size = new Dimension(width, height);
            EventQueue.invokeLater(this);
        }

        private Dimension size;
    }

    /**
     * Number model that forces odd values by listening to its own change events and lowering any
     * even value by one. The nested setValue fires another event, which finds the value odd and
     * stops. Example: typing 30 leaves 29, while stepping by 2 from an odd start never produces an
     * even value. With the odd bounds used here, 5 and 255, the lowered value stays in range.
     */
    @SuppressWarnings("serial")
    private static final class SpinnerOddNumberModel extends SpinnerNumberModel implements ChangeListener
    {
        SpinnerOddNumberModel(int value, int minimum, int maximum, int stepSize)
        {
            super(value, minimum, maximum, stepSize);
            addChangeListener(this);
        }

        @Override
        public final void stateChanged(ChangeEvent e)
        {
            int value = (int)getValue();
            if((value & 1) == 0) {
                value--;
                setValue(value);
            }
        }
    }

    public static final void main(String[] args)
    {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public final void run()
            {
                try {
                    JFrame frame = new VisualizedFrame();
                    frame.setVisible(true);
                    // Passing null centers the window on the screen, using the size that pack()
                    // set in the constructor.
                    frame.setLocationRelativeTo(null);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lays out the window, with the maze panel in the content pane's center and an options column
     * on the east. One GridBagConstraints object is reused for the options column and all three
     * titled sub-panels, so each control's cell, span, anchor and weights come from incrementing
     * or resetting the previous values. Reordering these blocks shifts every later control.
     */
    private VisualizedFrame()
    {
        super("\u58c1\u4f38\u3070\u3057\u6cd5\u8ff7\u8def\u751f\u6210\u8996\u899a\u5316");

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setPreferredSize(new Dimension(640, 480));

        Font font1 = new Font(Font.MONOSPACED, Font.PLAIN, 12);
        Font font2 = new Font(Font.MONOSPACED, Font.PLAIN, 15);
        Font font3 = new Font(Font.MONOSPACED, Font.PLAIN, 18);

        // The 25 ms delay is only an initial value; beginVisualize and pause replace it with the
        // delay spinner's value before the timer starts.
        timer = new Timer(25, this);

        JComponent pane = (JComponent)getContentPane();
        pane.setBorder(new EmptyBorder(4, 4, 4, 4));

        JComponent mazePanel = new JPanel(new BorderLayout());
        // A JFrame content pane uses BorderLayout, so adding without a constraint puts the maze
        // panel in the center, where it takes the space the east options column leaves.
        pane.add(mazePanel);

        sizeLabel = new ILLabel();
        sizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        sizeLabel.setBorder(new EtchedBorder());
        sizeLabel.setFont(font3);
        mazePanel.add(sizeLabel, BorderLayout.NORTH);

        // width and height are still 0 here, so the label reads "Width   0, Height   0" until the
        // first generate.
        updateSizeLabel();

        mazePainter = new MazePainter();
        // The scroll pane sizes its view from the painter's preferred size set by setSizeIL, so
        // mazes larger than the window can be scrolled.
        mazePanel.add(new JScrollPane(mazePainter));

        GridBagLayout gridbag = new GridBagLayout();

        JComponent optPanel = new JPanel(gridbag);
        optPanel.setBorder(new EtchedBorder());
        pane.add(optPanel, BorderLayout.EAST);

        GridBagConstraints gbc = new GridBagConstraints();

        JButton generateButton = new JButton("\u751f\u6210");
        generateButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) { generate(); }
        });
        generateButton.setFont(font3);
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The generate button spans both grid columns; the label and spinner below get one column
        // each by decrementing gridwidth.
        gbc.gridwidth = 2;
        gridbag.setConstraints(generateButton, gbc);
        optPanel.add(generateButton);

        animationCheckBox = new JCheckBox("\u30a2\u30cb\u30e1\u30fc\u30b7\u30e7\u30f3", true);
        animationCheckBox.setFont(font2);
        gbc.gridy++;
        gridbag.setConstraints(animationCheckBox, gbc);
        optPanel.add(animationCheckBox);

        JLabel label = new JLabel("\u63cf\u753b\u901f\u5ea6");
        label.setFont(font3);
        gbc.gridy++;
        gbc.gridwidth--;
        gridbag.setConstraints(label, gbc);
        optPanel.add(label);
        // Delay between timer ticks in milliseconds, from 1 to 250; each tick draws one wall pair.
        delayModel = new SpinnerNumberModel(1, 1, 250, 1);
        JComponent delaySpinner = new JSpinner(delayModel);
        delaySpinner.setFont(font2);
        gbc.gridx++;
        gridbag.setConstraints(delaySpinner, gbc);
        optPanel.add(delaySpinner);

        JButton suspendRestartButton = new JButton("\u4f11\u6b62/\u518d\u958b");
        suspendRestartButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) { pause(); }
        });
        suspendRestartButton.setFont(font3);
        gbc.gridx--;
        gbc.gridy++;
        // gridwidth goes back to 2, so the buttons and panels below span both columns again.
        gbc.gridwidth++;
        gridbag.setConstraints(suspendRestartButton, gbc);
        optPanel.add(suspendRestartButton);

        JButton stopButton = new JButton("\u4e2d\u6b62");
        stopButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) { endVisualize(); }
        });
        stopButton.setFont(font3);
        gbc.gridy++;
        gridbag.setConstraints(stopButton, gbc);
        optPanel.add(stopButton);

        // Selected means thin line walls; generate() sets blockWall to the negation, so the
        // unchecked default gives block walls.
        wallTypeBox = new JCheckBox("\u8584\u3044\u58c1");
        wallTypeBox.setFont(font3);
        gbc.gridy++;
        gridbag.setConstraints(wallTypeBox, gbc);
        optPanel.add(wallTypeBox);

        GridBagLayout blockMazeGridbag = new GridBagLayout();
        TitledBorder blockMazeBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "\u30d6\u30ed\u30c3\u30af\u58c1");
        blockMazeBorder.setTitleFont(font1);
        JComponent blockMazePanel = new JPanel(blockMazeGridbag);
        blockMazePanel.setBorder(blockMazeBorder);
        gbc.gridy++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(blockMazePanel, gbc);
        optPanel.add(blockMazePanel);

        GridBagLayout thinMazeGridbag = new GridBagLayout();
        TitledBorder thinMazeBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "\u8584\u3044\u58c1");
        thinMazeBorder.setTitleFont(font1);
        JComponent thinMazePanel = new JPanel(thinMazeGridbag);
        thinMazePanel.setBorder(thinMazeBorder);
        gbc.gridy++;
        gridbag.setConstraints(thinMazePanel, gbc);
        optPanel.add(thinMazePanel);

        GridBagLayout xor128Gridbag = new GridBagLayout();
        TitledBorder xor128Border = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "xor128");
        xor128Border.setTitleFont(font1);
        JComponent xor128Panel = new JPanel(xor128Gridbag);
        xor128Panel.setBorder(xor128Border);
        gbc.gridy++;
        // Only this last panel gets vertical weight, so extra height collects under it and,
        // anchored north, the option controls stay packed at the top.
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weighty = 1;
        gridbag.setConstraints(xor128Panel, gbc);
        optPanel.add(xor128Panel);

        label = new JLabel("Width");
        label.setFont(font3);
        // Inside the sub-panels the same constraints restart at row 0 with gridwidth 1, so each
        // row is a label in column 0 and a control in column 1.
        gbc.gridy = 0;
        gbc.gridwidth--;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        // Labels take all horizontal weight and spinners none, which pushes each spinner against
        // the panel's right edge.
        gbc.weightx = 1;
        gbc.weighty = 0;
        blockMazeGridbag.setConstraints(label, gbc);
        blockMazePanel.add(label);
        // Odd sizes from 5 to 255 in steps of 2, default 25; generate() halves them for the thin
        // panel, so 25 becomes 12 and 255 becomes 127, the thin maximum.
        blockMazeWidthModel = new SpinnerOddNumberModel(25, 5, 255, 2);
        JComponent blockMazeWidthSpinner = new JSpinner(blockMazeWidthModel);
        blockMazeWidthSpinner.setFont(font2);
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0;
        blockMazeGridbag.setConstraints(blockMazeWidthSpinner, gbc);
        blockMazePanel.add(blockMazeWidthSpinner);

        label = new JLabel("Height");
        label.setFont(font3);
        gbc.gridx--;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        blockMazeGridbag.setConstraints(label, gbc);
        blockMazePanel.add(label);
        blockMazeHeightModel = new SpinnerOddNumberModel(25, 5, 255, 2);
        JComponent blockMazeHeightSpinner = new JSpinner(blockMazeHeightModel);
        blockMazeHeightSpinner.setFont(font2);
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0;
        blockMazeGridbag.setConstraints(blockMazeHeightSpinner, gbc);
        blockMazePanel.add(blockMazeHeightSpinner);

        label = new JLabel("Block Size");
        label.setFont(font3);
        gbc.gridx--;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        blockMazeGridbag.setConstraints(label, gbc);
        blockMazePanel.add(label);
        // generate() maps the selected index to 1, 2, 4 or 8 pixels with a switch instead of
        // parsing the text, so this item order and that switch must agree; index 2, size 4, is the
        // default.
        blockSizeBox = new JComboBox<String>(new String[] { "1", "2", "4", "8" });
        blockSizeBox.setFont(font2);
        blockSizeBox.setSelectedIndex(2);
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.EAST;
        blockMazeGridbag.setConstraints(blockSizeBox, gbc);
        blockMazePanel.add(blockSizeBox);

        label = new JLabel("Width");
        label.setFont(font3);
        gbc.gridx--;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        thinMazeGridbag.setConstraints(label, gbc);
        thinMazePanel.add(label);
        // Thin sizes count cells from 2 to 127; generate() maps n to 2n + 1 lattice points, so 127
        // gives 255, the block maximum.
        thinMazeWidthModel = new SpinnerNumberModel(12, 2, 127, 1);
        JComponent thinMazeWidthSpinner = new JSpinner(thinMazeWidthModel);
        thinMazeWidthSpinner.setFont(font2);
        gbc.gridx++;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        thinMazeGridbag.setConstraints(thinMazeWidthSpinner, gbc);
        thinMazePanel.add(thinMazeWidthSpinner);

        label = new JLabel("Height");
        label.setFont(font3);
        gbc.gridx--;
        gbc.gridy++;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        thinMazeGridbag.setConstraints(label, gbc);
        thinMazePanel.add(label);
        thinMazeHeightModel = new SpinnerNumberModel(12, 2, 127, 1);
        JComponent thinMazeHeightSpinner = new JSpinner(thinMazeHeightModel);
        thinMazeHeightSpinner.setFont(font2);
        gbc.gridx++;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        thinMazeGridbag.setConstraints(thinMazeHeightSpinner, gbc);
        thinMazePanel.add(thinMazeHeightSpinner);

        // When selected, generate() seeds the generator from the four spinners below; otherwise
        // the spinners are overwritten with the generator's current state.
        rndCheckBox = new JCheckBox("Seed \u3092\u6307\u5b9a\u3059\u308b");
        rndCheckBox.setFont(font3);
        gbc.gridx--;
        gbc.gridy = 0;
        gbc.gridwidth++;
        gbc.anchor = GridBagConstraints.CENTER;
        xor128Gridbag.setConstraints(rndCheckBox, gbc);
        xor128Panel.add(rndCheckBox);

        label = new JLabel("x");
        label.setFont(font3);
        gbc.gridy++;
        gbc.gridwidth--;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        xor128Gridbag.setConstraints(label, gbc);
        xor128Panel.add(label);
        // The bounds, up to 2^32-1, are passed as Long objects, so these models hold Long values
        // and accept the full unsigned 32-bit range.
        xModel = new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), Long.valueOf((1L << 32) - 1), Long.valueOf(1));
        JComponent xSpinner = new JSpinner(xModel);
        xSpinner.setFont(font2);
        gbc.gridx++;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        xor128Gridbag.setConstraints(xSpinner, gbc);
        xor128Panel.add(xSpinner);

        label = new JLabel("y");
        label.setFont(font3);
        gbc.gridx--;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        xor128Gridbag.setConstraints(label, gbc);
        xor128Panel.add(label);
        yModel = new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), Long.valueOf((1L << 32) - 1), Long.valueOf(1));
        JComponent ySpinner = new JSpinner(yModel);
        ySpinner.setFont(font2);
        gbc.gridx++;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        xor128Gridbag.setConstraints(ySpinner, gbc);
        xor128Panel.add(ySpinner);

        label = new JLabel("z");
        label.setFont(font3);
        gbc.gridx--;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        xor128Gridbag.setConstraints(label, gbc);
        xor128Panel.add(label);
        zModel = new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), Long.valueOf((1L << 32) - 1), Long.valueOf(1));
        JComponent zSpinner = new JSpinner(zModel);
        zSpinner.setFont(font2);
        gbc.gridx++;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        xor128Gridbag.setConstraints(zSpinner, gbc);
        xor128Panel.add(zSpinner);

        label = new JLabel("w");
        label.setFont(font3);
        gbc.gridx--;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        xor128Gridbag.setConstraints(label, gbc);
        xor128Panel.add(label);
        wModel = new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), Long.valueOf((1L << 32) - 1), Long.valueOf(1));
        JComponent wSpinner = new JSpinner(wModel);
        wSpinner.setFont(font2);
        gbc.gridx++;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        xor128Gridbag.setConstraints(wSpinner, gbc);
        xor128Panel.add(wSpinner);

        // pack() sizes the frame from the 640 by 480 preferred size set above.
        pack();
    }

    /**
     * Timer tick: removes one pair of points from wallList, draws the wall they describe into img
     * and schedules a repaint. An empty queue ends the run through endVisualize(), which is how
     * busy returns to false after an animated generate. Points are read two at a time because
     * setWalls in formatMaze adds them two at a time.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if(wallList.isEmpty()) {
            endVisualize();
            return;
        }

        if(blockWall) {
            // The two points are treated as neighbouring cells; the rectangle starts at the one
            // with the smaller coordinate and doubles its extent along that axis to cover both.
            // Example with blockSize 4, pt1 (3,5) and pt2 (4,5): pt is (3,5), w is 8 and h is 4,
            // so pixels x 12 to 19 and y 20 to 23 are filled.
            if(blockSize > 1) {
                Point pt1 = wallList.remove();
                Point pt2 = wallList.remove();
                Point pt;
                int w = blockSize;
                int h = blockSize;

                if(pt1.x > pt2.x) {
                    pt = pt2;
                    w <<= 1;
                }
                else if(pt1.x < pt2.x) {
                    pt = pt1;
                    w <<= 1;
                }
                else if(pt1.y > pt2.y) {
                    pt = pt2;
                    h <<= 1;
                }
                else {
                    pt = pt1;
                    h <<= 1;
                }

                Graphics g = img.getGraphics();
                g.setColor(Color.BLACK);
                g.fillRect(pt.x * blockSize, pt.y * blockSize, w, h);
                g.dispose();
            }
            else {
                // With one-pixel blocks each point is a single pixel; 0x00000000 is black in an
                // RGB image without alpha, the same as the untouched border.
                for(int i = 0; i < 2; i++) {
                    Point pt = wallList.remove();
                    img.setRGB(pt.x, pt.y, 0x00000000);
                }
            }
        }
        else {
            // Here the points are coordinates on the 2n+1 lattice. pt1 is pushed one step further
            // from pt2 so the segment spans two lattice steps, and shifting by 2 scales each step
            // to 4 pixels. Example: pt1 (3,2) and pt2 (2,2) make pt1 (4,2), and the line runs from
            // pixel (16,8) to (8,8).
            Point pt1 = wallList.remove();
            Point pt2 = wallList.remove();

            Graphics g = img.getGraphics();
            g.setColor(Color.BLACK);

            if(pt1.x > pt2.x) {
                pt1.x++;
            }
            else if(pt1.x < pt2.x) {
                pt1.x--;
            }
            else if(pt1.y > pt2.y) {
                pt1.y++;
            }
            else {
                pt1.y--;
            }

            g.drawLine(pt1.x << 2, pt1.y << 2, pt2.x << 2, pt2.y << 2);
            g.dispose();
        }

        mazePainter.repaint();
    }

    /**
     * img is null until the first generate; it is drawn at width by height, which beginVisualize
     * used as the image size, so it appears unscaled at the top-left corner.
     */
    private final void paintMaze(Graphics g)
    {
        if(img == null) return;

        g.drawImage(img, 0, 0, width, height, null);
    }

    /**
     * Replaces the maze with an anonymous subclass whose setWalls, after the superclass call,
     * appends both points in call order to wallList; this is how maze.generate() fills the drawing
     * queue.
     */
    private final void formatMaze(int width, int height)
    {
        maze = new Maze(width, height) {
            @Override
            protected final void setWalls(Point pt1, Point pt2)
            {
                super.setWalls(pt1, pt2);
                wallList.add(pt1);
                wallList.add(pt2);
            }
        };
    }

    /**
     * generate() calls this before converting width and height, so the label shows the size
     * entered in the active panel, for example 12 by 12 for a thin maze rather than 25 or 97.
     */
    private final void updateSizeLabel()
    {
        sizeLabel
        .setTextIL(String
            .format("Width %3d, Height %3d", width, height));
    }

    /**
     * Copies the generator's state into the seed fields and then, on the event thread, into the
     * spinners. Masking with 0xffffffffL shows negative ints as unsigned Longs inside the models'
     * 0 to 2^32-1 range; for example -1 appears as 4294967295.
     */
    private final void updateSeeds()
    {
        x = Maze.RND.getX();
        y = Maze.RND.getY();
        z = Maze.RND.getZ();
        w = Maze.RND.getW();

        EventQueue.invokeLater(new Runnable() {
            @Override
            public final void run()
            {
                xModel.setValue(x & 0xffffffffL);
                yModel.setValue(y & 0xffffffffL);
                zModel.setValue(z & 0xffffffffL);
                wModel.setValue(w & 0xffffffffL);
            }
        });
    }

    /**
     * Toggles the animation while a run is active, keeping the queue and image. Restarting reads
     * the delay spinner again, so a changed speed takes effect; with no run in progress nothing
     * happens.
     */
    private final void pause()
    {
        if(!busy) return;

        if(timer.isRunning()) {
            timer.stop();
        }
        else {
            timer.setDelay(delayModel.getNumber().intValue());
            timer.restart();
        }
    }

    /**
     * Runs one generation: reads the options, syncs the inactive size panel, builds the maze,
     * computes pixel dimensions, seeds the generator and hands over to beginVisualize(). busy is
     * set first, so further clicks are ignored until the run ends.
     */
    private final void generate()
    {
        if(busy) return;
        busy = true;

        // Points left by a stopped animation, or by an instant block draw that only iterates the
        // queue, are dropped so the queue holds only the new maze's pairs.
        if(!wallList.isEmpty()) {
            wallList.clear();
        }

        // Index 0 to 3 gives 1, 2, 4 or 8 pixels; any other index falls back to 4.
        switch(blockSizeBox.getSelectedIndex()) {
        case 0:
            blockSize = 1;
            break;
        case 1:
            blockSize = 2;
            break;
        case 2:
            blockSize = 4;
            break;
        case 3:
            blockSize = 8;
            break;
        default:
            blockSize = 4;
        }

        blockWall = !wallTypeBox.isSelected();

        if(blockWall) {
            width = blockMazeWidthModel.getNumber().intValue();
            height = blockMazeHeightModel.getNumber().intValue();

            // The other panel gets the equivalent size: block 25 halves to thin 12, and thin 12
            // becomes block 2*12+1 = 25.
            thinMazeWidthModel.setValue(width >> 1);
            thinMazeHeightModel.setValue(height >> 1);
        }
        else {
            width = thinMazeWidthModel.getNumber().intValue();
            height = thinMazeHeightModel.getNumber().intValue();

            blockMazeWidthModel.setValue((width << 1) + 1);
            blockMazeHeightModel.setValue((height << 1) + 1);
        }

        updateSizeLabel();

        // A thin maze of n cells is built on a lattice of 2n+1 points per side, the same grid a
        // block maze uses.
        if(!blockWall) {
            width = (width << 1) + 1;
            height = (height << 1) + 1;
        }

        formatMaze(width, height);

        if(blockWall) {
            if(blockSize > 1) {
                // Each cell becomes a blockSize square, so 25 cells at size 4 give a 100-pixel
                // side.
                width *= blockSize;
                height *= blockSize;
            }

            mazePainter.setSizeIL(width, height);
        }
        else {
            // Thin walls are drawn at 4 pixels per lattice step, so n cells span 8n pixels plus
            // one for the last line: a width of 25 gives (12 << 3) + 1 = 97.
            width = ((width >> 1) << 3) + 1;
            height = ((height >> 1) << 3) + 1;

            mazePainter.setSizeIL(width, height);
        }

        if(rndCheckBox.isSelected()) {
            // seeds are unsigned 32-bit values, so keep the low 32 bits
            x = (int)xModel.getNumber().longValue();
            y = (int)yModel.getNumber().longValue();
            z = (int)zModel.getNumber().longValue();
            w = (int)wModel.getNumber().longValue();

            // An all-zero set of spinner values is not applied; the spinners are refilled from the
            // generator's current state instead.
            if((x | y | z | w) == 0) {
                updateSeeds();
            }
            else {
                Maze.RND.setSeeds(x, y, z, w);
            }
        }
        else {
            updateSeeds();
        }

        // The whole maze is built here and all its walls queued through setWalls before any
        // drawing starts.
        maze.generate();
        beginVisualize();
    }

    /**
     * Creates an image of the pixel size from generate() and whitens its interior; a new
     * TYPE_INT_RGB image starts with every pixel zero, so the border stays black. With animation
     * off, all queued walls are drawn at once and busy is cleared. Otherwise the timer starts and
     * actionPerformed draws the walls over later ticks.
     */
    private final void beginVisualize()
    {
        busy = true;

        img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);

        if(blockWall && blockSize > 1) {
            // Example: block size 4 on a 100-pixel image fills pixels 4 to 95 and leaves a 4-pixel
            // frame; thin and 1-pixel modes keep a 1-pixel frame.
            g.fillRect(blockSize, blockSize, width - (blockSize << 1), height - (blockSize << 1));
        }
        else {
            g.fillRect(1, 1, width - 2, height - 2);
        }

        if(!animationCheckBox.isSelected()) {
            if(blockWall) {
                if(blockSize > 1) {
                    g.setColor(Color.BLACK);
                    // Each queued point is filled as one block; the queue is only iterated here,
                    // not drained.
                    for(Point pt : wallList) g.fillRect(pt.x * blockSize, pt.y * blockSize, blockSize, blockSize);

                    g.dispose();
                }
                else {
                    // The Graphics is released first because this branch writes pixels directly
                    // with setRGB.
                    g.dispose();
                    for(Point pt : wallList) img.setRGB(pt.x, pt.y, 0x00000000);
                }
            }
            else {
                g.setColor(Color.BLACK);
                // The pair count is taken before the loop because each pass removes two points;
                // the segment math matches the thin branch of actionPerformed.
                int size = wallList.size() >> 1;

                for(int i = 0; i < size; i++) {
                    Point pt1 = wallList.remove();
                    Point pt2 = wallList.remove();

                    if(pt1.x > pt2.x) {
                        pt1.x++;
                    }
                    else if(pt1.x < pt2.x) {
                        pt1.x--;
                    }
                    else if(pt1.y > pt2.y) {
                        pt1.y++;
                    }
                    else {
                        pt1.y--;
                    }

                    g.drawLine(pt1.x << 2, pt1.y << 2, pt2.x << 2, pt2.y << 2);
                }

                g.dispose();
            }

            mazePainter.repaint();
            busy = false;
        }
        else {
            // The blank framed image is shown at once; busy stays true until the timer empties the
            // queue or the stop button calls endVisualize().
            g.dispose();
            timer.setDelay(delayModel.getNumber().intValue());
            mazePainter.repaint();
            timer.start();
        }
    }

    /**
     * Points not yet drawn stay queued until the next generate clears them.
     */
    private final void endVisualize()
    {
        timer.stop();
        busy = false;
    }

    /**
     * Filled by the Maze subclass's setWalls during maze.generate() and consumed by the drawing
     * code on the event thread.
     */
    private final Queue<Point> wallList = new LinkedList<>();
    private final Timer timer;

    private final ILLabel sizeLabel;
    private final MazePainter mazePainter;

    private final JCheckBox animationCheckBox;
    private final SpinnerNumberModel delayModel;
    private final JCheckBox wallTypeBox;
    private final SpinnerNumberModel blockMazeWidthModel;
    private final SpinnerNumberModel blockMazeHeightModel;
    private final JComboBox<String> blockSizeBox;
    private final SpinnerNumberModel thinMazeWidthModel;
    private final SpinnerNumberModel thinMazeHeightModel;
    private final JCheckBox rndCheckBox;
    private final SpinnerNumberModel xModel;
    private final SpinnerNumberModel yModel;
    private final SpinnerNumberModel zModel;
    private final SpinnerNumberModel wModel;

    /**
     * Hold the maze size in cells until generate() converts them to the image size in pixels,
     * which paintMaze and beginVisualize then use.
     */
    private int width;
    private int height;
    private Maze maze;
    /**
     * True from the start of generate() until drawing finishes; guards generate() and pause().
     */
    private boolean busy;

    private BufferedImage img;
    /**
     * Captured by generate() so the drawing code does not read the option controls during an
     * animation.
     */
    private boolean blockWall;
    private int blockSize;

    /**
     * Last seed values read from or applied to Maze.RND; the task posted by updateSeeds reads them
     * later on the event thread.
     */
    private int x;
    private int y;
    private int z;
    private int w;
}
