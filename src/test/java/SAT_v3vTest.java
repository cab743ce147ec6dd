/*
 * Tests that SAT_v3v turns a PNG or a chosen PDF page into a scaled PDF, and optionally a tiled
 * PDF, both through its window and through executeSAT_v3v directly. Inputs are built in a
 * temporary folder: PNGs carrying a set dpi, or a two-page PDF with differently sized pages. Each
 * output is checked by page count and by the size of every page in points, which is 72 per inch.
 * The window test finds each field by the label just before it, so it depends on the order in
 * which the form adds its components.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SAT_v3vTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void windowDoItWritesScaledAndTiledPdfs() throws Exception {
		File in = png(720, 360, 72);
		String out = new File(tmp.getRoot(), "win").getPath();
		SAT_v3v frame = new SAT_v3v();
		try {
			Container panel = frame.getContentPane();
			JButton doIt = null;
			for (Component c : panel.getComponents()) {
				if (c instanceof JButton && "Do it!".equals(((JButton) c).getText())) {
					doIt = (JButton) c;
				}
			}
			JTextField top = (JTextField) after(panel, "Top:");
			// A null doIt, meaning no button has that text, fails here with a
			// NullPointerException. Both checks require the laid-out controls to lie inside the
			// content pane.
			assertTrue(SwingUtilities.isRectangleContainingRectangle(panel.getBounds(), doIt.getBounds()));
			assertTrue(SwingUtilities.isRectangleContainingRectangle(panel.getBounds(), top.getBounds()));

			((JTextField) after(panel, "Input (img/PDF):")).setText(in.getPath());
			((JTextField) after(panel, "ScaleFactorX:")).setText("2");
			((JTextField) after(panel, "Output:")).setText(out);
			((JTextField) after(panel, "Custom (w x h):")).setText("6x4");
			((AbstractButton) after(panel, "No Borders:")).setSelected(true);
			// The files are asserted only after this returns, so the click's action must write
			// them before doClick comes back.
			doIt.doClick();
		} finally {
			// Runs in finally so the frame is released even when a field lookup throws.
			frame.dispose();
		}
		// PageNo defaults to 1, Y to X: 10 x 5 inches at 72 dpi, doubled
		assertPages(new File(out + "_p1.pdf"), 1, 1440, 720);
		// 20 x 10 inches in 6 x 4 inch tiles: 4 columns, 3 rows
		assertPages(new File(out + "_p1_tiled.pdf"), 12, 432, 288);
	}

	@Test
	public void scalesPageNOfPdfByXAndY() throws Exception {
		File in = tmp.newFile("in.pdf");
		Document document = new Document(PageSize.LETTER);
		PdfWriter.getInstance(document, new FileOutputStream(in));
		document.open();
		document.add(new Paragraph("page 1"));
		// The new size takes effect at the next page, so page 1 stays LETTER and only page 2 is
		// 200 x 300 points.
		document.setPageSize(new Rectangle(200, 300));
		document.newPage();
		document.add(new Paragraph("page 2"));
		document.close();
		String out = new File(tmp.getRoot(), "pdf").getPath();

		// The arguments run page 2, X 2, Y 3, so 200 x 300 points become 400 x 900; 1 means
		// success.
		assertEquals(1, SAT_v3v.executeSAT_v3v(in.getPath(), "2", "2", "3", out + "_p2.pdf", 0, "NONE", out + "_p2_tiled.pdf", "0", "0", "0", "0"));

		assertPages(new File(out + "_p2.pdf"), 1, 400, 900);
		// NONE: no tiles
		assertFalse(new File(out + "_p2_tiled.pdf").exists());
	}

	@Test
	public void imageSizeFollowsItsDpi() throws Exception {
		String at72 = new File(tmp.getRoot(), "at72.pdf").getPath();
		String at144 = new File(tmp.getRoot(), "at144.pdf").getPath();
		// 144 x 72 pixels at 72 dpi is 2 x 1 inches, or 144 x 72 points; at 144 dpi it is 1 x 0.5
		// inches, or 72 x 36 points.
		SAT_v3v.executeSAT_v3v(png(144, 72, 72).getPath(), "1", "1", "1", at72, 0, "NONE", at72 + ".tiled", "0", "0", "0", "0");
		SAT_v3v.executeSAT_v3v(png(144, 72, 144).getPath(), "1", "1", "1", at144, 0, "NONE", at144 + ".tiled", "0", "0", "0", "0");
		assertPages(new File(at72), 1, 144, 72);
		assertPages(new File(at144), 1, 72, 36);
	}

	@Test
	public void tilesPresetSizeAfterCrop() throws Exception {
		// 720 x 1134 pixels at 72 dpi, doubled: 20 x 31.5 inches
		String in = png(720, 1134, 72).getPath();
		String whole = new File(tmp.getRoot(), "whole").getPath();
		String cropped = new File(tmp.getRoot(), "cropped").getPath();

		SAT_v3v.executeSAT_v3v(in, "1", "2", "2", whole + ".pdf", 0, "LETTER", whole + "_tiled.pdf", "0", "0", "0", "0");
		// Here the first and third crop values take 4 inches off the 20-inch width, and the second
		// and fourth take 10.5 off the 31.5-inch height.
		SAT_v3v.executeSAT_v3v(in, "1", "2", "2", cropped + ".pdf", 0, "LETTER", cropped + "_tiled.pdf", "1", "0.5", "3", "10");

		// 8 x 10.5 inch tiles: ceil(20/8) = 3 columns, 31.5/10.5 = 3 rows
		assertPages(new File(whole + "_tiled.pdf"), 9, 576, 756);
		// cropped to 16 x 21 inches: 2 columns, 2 rows
		assertPages(new File(cropped + "_tiled.pdf"), 4, 576, 756);
	}

	@Test
	public void missingInputIsReportedAsFailureAndNothingTiled() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream caught = new ByteArrayOutputStream();
		// Standard error is captured so the failure message can be searched; it is restored in
		// finally.
		System.setErr(new PrintStream(caught, true));
		try {
			for (String name : new String[] {"missing.png", "missing.pdf"}) {
				String in = new File(tmp.getRoot(), name).getPath();
				String tiled = in + "_p1_tiled.pdf";
				// not 1: the window prints no "Success!"
				assertEquals(0, SAT_v3v.executeSAT_v3v(in, "1", "1", "1", in + "_p1.pdf", 0, "", tiled, "0", "0", "0", "0"));
				// The buffer keeps growing across both names, so this check passes if the name
				// appeared anywhere so far.
				assertTrue(caught.toString().contains(name));
				assertFalse(new File(in + "_p1.pdf").exists());
				assertFalse(new File(tiled).exists());
			}
		} finally {
			System.setErr(err);
		}
	}

	/** The field that follows the label with this text in the window's form. */
	private static Component after(Container panel, String label) {
		Component[] components = panel.getComponents();
		// Stopping one short of the end keeps components[i + 1] in range; a label with nothing
		// after it reaches the AssertionError.
		for (int i = 0; i < components.length - 1; i++) {
			if (components[i] instanceof JLabel && label.equals(((JLabel) components[i]).getText())) {
				return components[i + 1];
			}
		}
		throw new AssertionError("no field after " + label);
	}

	private File png(int width, int height, int dpi) throws Exception {
		// Dimensions and dpi in the name give each call within a test its own file, since newFile
		// throws for a name that already exists.
		File file = tmp.newFile("in" + width + "x" + height + "at" + dpi + ".png");
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
		IIOMetadataNode pHYs = new IIOMetadataNode("pHYs");
		// pHYs stores whole pixels per metre, so 72 dpi becomes 72 / 0.0254 = 2834.6, rounded to
		// 2835.
		String perMetre = String.valueOf(Math.round(dpi / 0.0254));
		pHYs.setAttribute("pixelsPerUnitXAxis", perMetre);
		pHYs.setAttribute("pixelsPerUnitYAxis", perMetre);
		pHYs.setAttribute("unitSpecifier", "meter");
		IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
		root.appendChild(pHYs);
		// Merging into the native PNG format is what makes the writer emit the pHYs chunk.
		metadata.mergeTree("javax_imageio_png_1.0", root);
		// Closing the stream flushes the file before any test reads it.
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(stream);
			writer.write(new IIOImage(image, null, metadata));
		}
		return file;
	}

	private static void assertPages(File pdf, int pages, float width, float height) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(pages, reader.getNumberOfPages());
		for (int i = 1; i <= pages; i++) {
			// Every page must match the same size, to within 0.01 point.
			assertEquals(width, reader.getPageSize(i).getWidth(), 0.01f);
			assertEquals(height, reader.getPageSize(i).getHeight(), 0.01f);
		}
		reader.close();
	}
}
