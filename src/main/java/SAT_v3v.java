/*
 * A Swing form collects an input image or PDF page, X and Y scale factors, a tile size and drawing
 * options, then runs a two-pass job when its button is pressed. The first pass writes a one-page
 * PDF holding the scaled page or image, optionally overlaid with a light blue inch grid carrying
 * tenth-inch ticks and inch numbers. The second pass reads that PDF back, trims the crop margins,
 * and slices it into tile-sized pages, each with optional corner marks, a border and a row and
 * column label. The listener turns the fields into strings with defaults and encodes the border,
 * mark and label options as suffixes on the tile-size string, which executeSAT_v3v strips again
 * before choosing the tile dimensions.
 */
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.GrayColor;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * All input state lives in the widgets below; nothing is read from them until the button's
 * listener runs, so each click works from the current field contents.
 */
class SAT_v3v extends JFrame {

    private JTextField _infileField = new JTextField(10);
	int initial = 1;
	int min = 1;
    int max = 99;
	int increment = 1;
	/**
	 * Page number of the input PDF to use, 1-based; image input ignores it except for naming the
	 * output files.
	 */
	private JTextField _pageNumberField = new JTextField(2);
	/**
	 * Scale factors multiply the source width and height; an empty Y field falls back to whatever
	 * X ends up as.
	 */
	private JTextField _scalefactorFieldX = new JTextField(4);
	private JTextField _scalefactorFieldY = new JTextField(4);
	/**
	 * Base name for both outputs; the listener appends the page number and the ".pdf" or
	 * "_tiled.pdf" ending.
	 */
	private JTextField _outfile1Field = new JTextField(10);
	/**
	 * The leading empty entry is the initial selection and, like any name the size table in
	 * executeSAT_v3v does not know, yields the 8 by 10.5 inch default tile; "NONE" writes only the
	 * first PDF and skips tiling.
	 */
	String items[] = {"", "NONE", "LETTER", "LETTERL", "LEGAL", "LEGALL", "A4", "A4L", "11x17", "11x17L", "3x5", "3x5L", "4x6", "4x6L", "5x7", "5x7L", "8x10", "8x10L", "8V", "8H", "WALLPAPER"  };
	private JComboBox _comboBox = new JComboBox(items);
	private JTextField _customsizeField = new JTextField(10);
	/**
	 * Only the grid checkbox is passed as a separate int; the other three are folded into the
	 * tile-size string as suffixes.
	 */
	private JCheckBox _nogridsField = new JCheckBox(""); 
	private JCheckBox _nobordersField = new JCheckBox("");
	private JCheckBox _nomarksField = new JCheckBox("");
	private JCheckBox _noseqnosField = new JCheckBox("");
	/**
	 * Crop margins in inches, trimmed from the single-page PDF only in the tiling pass; empty
	 * fields count as 0.
	 */
	private JTextField _cropLField = new JTextField(4);
	private JTextField _cropBField = new JTextField(4);
	private JTextField _cropRField = new JTextField(4);
	private JTextField _cropTField = new JTextField(4);
	
	/**
	 * FlowLayout with a fixed 800 by 120 preferred size wraps the labels and fields onto several
	 * rows; pack then sizes the frame to fit them.
	 */
	public SAT_v3v() {
		JButton b = new JButton("Do it!");
		b.addActionListener(new SAT_v3vListener());
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.setPreferredSize(new Dimension(800, 120));
		panel.add(new JLabel("Input (img/PDF):"));
		panel.add(_infileField);
		panel.add(new JLabel("PageNo:"));
		panel.add(_pageNumberField);
		panel.add(new JLabel("ScaleFactorX:"));
		panel.add(_scalefactorFieldX);
		panel.add(new JLabel("ScaleFactorY:"));
		panel.add(_scalefactorFieldY);
		panel.add(new JLabel("Output:"));
		panel.add(_outfile1Field);
		panel.add(b);	
		panel.add(new JLabel("Tile Size & Style:"));
		panel.add(_comboBox);
		panel.add(new JLabel("Custom (w x h):"));
		panel.add(_customsizeField);
		panel.add(new JLabel("No Grids:"));
		panel.add(_nogridsField);
		panel.add(new JLabel("No Borders:"));
		panel.add(_nobordersField);
		panel.add(new JLabel("No Marks:"));
		panel.add(_nomarksField);
		panel.add(new JLabel("No SeqNos:"));
		panel.add(_noseqnosField);
		panel.add(new JLabel("Crop Single-Page Output PDF before Tiling:"));
		panel.add(new JLabel("Left:"));
		panel.add(_cropLField);
		panel.add(new JLabel("Bottom:"));
		panel.add(_cropBField);
		panel.add(new JLabel("Right:"));
		panel.add(_cropRField);
		panel.add(new JLabel("Top:"));
		panel.add(_cropTField);

		setContentPane(panel);
		setTitle("ScaleAndTile3");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
		// A null argument centres the window on the screen.
		setLocationRelativeTo(null);
	}

	/**
	 * Gathers the form, fills in defaults, runs executeSAT_v3v synchronously on the event thread,
	 * then prints a banner and the values used.
	 */
	private class SAT_v3vListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String infile = _infileField.getText();
			String pageNumberText = _pageNumberField.getText();
			// An empty page number means the first page, and the same text goes into the output
			// file names.
			if(pageNumberText.equals("")) {
				pageNumberText = "1";					
			}
			String scalefactorXText = _scalefactorFieldX.getText();
			if(scalefactorXText.equals("")) {
				scalefactorXText = "1";					
			}
			String scalefactorYText = _scalefactorFieldY.getText();
			// X has already been defaulted, so two empty fields give 1 and 1, while X "2" with Y
			// empty gives 2 and 2.
			if(scalefactorYText.equals("")) {
				scalefactorYText = scalefactorXText;					
			}
			String outfile1 = _outfile1Field.getText();
			// A base name "out" with page 3 becomes "out_p3.pdf"; the tiled output below becomes
			// "out_p3_tiled.pdf".
			outfile1 = outfile1 + "_p" + pageNumberText + ".pdf";
			String tilesize = (String)_comboBox.getSelectedItem();
			String customtilesize = _customsizeField.getText();
			// The pattern needs an "x" between two optional decimal numbers, so "8.5x11" matches
			// and becomes "8.5x11CUSTOM", overriding the combo box; text without an "x" leaves the
			// combo choice in force.
			if(customtilesize.matches("\\d*?\\.??\\d*?x\\d*?\\.??\\d*?")) {
				tilesize = customtilesize + "CUSTOM";
			}
			int nogrids = 0;
			if(_nogridsField.isSelected()) {
				nogrids = 1;
			}
			// Suffixes go on in the order NOBORDERS, NOMARKS, NOSEQNOS; executeSAT_v3v tests with
			// endsWith, so it must strip them in the reverse order, or a set suffix would be
			// hidden behind a later one.
			if (_nobordersField.isSelected()) {
				tilesize += "NOBORDERS";
			}
			if (_nomarksField.isSelected()) {
				tilesize += "NOMARKS";
			}
			if (_noseqnosField.isSelected()) {
				tilesize += "NOSEQNOS";
			}
			String outfile2 = _outfile1Field.getText();
			outfile2 = outfile2 + "_p" + pageNumberText + "_tiled.pdf";

			String cropLText = _cropLField.getText();
			if(cropLText.equals("")) {
				cropLText = "0";					
			}
			String cropBText = _cropBField.getText();
			if(cropBText.equals("")) {
				cropBText = "0";					
			}
			String cropRText = _cropRField.getText();
			if(cropRText.equals("")) {
				cropRText = "0";					
			}
			String cropTText = _cropTField.getText();
			if(cropTText.equals("")) {
				cropTText = "0";					
			}
			// Returns 1 when both passes finish and 0 when a DocumentException or IOException was
			// caught; all number parsing happens inside this call.
			int alldone = executeSAT_v3v(infile, pageNumberText, scalefactorXText, scalefactorYText, outfile1, nogrids, tilesize, outfile2, cropLText, cropBText, cropRText, cropTText);

			// The banner and echoed values print after every run, whether it succeeded or not.
			System.out.println("SATIP_GUI_v3v - a GUI version of ScaleAndTile - a Java iText class for scaling and tiling images and PDFs");
			System.out.println("Copyright 2007-2008 - Sam Placeholder - All Rights Reserved");
			System.out.println("Free for personal non-commercial use only");
			System.out.println("   and may not be re-distributed or included");
			System.out.println("   in any other software");
			System.out.println("Extra resources needed: JRE and iText-2.1.1.jar");
			System.out.println("Usage (Windows): java -jar SATIP_GUI_v3v.jar (or double-click on the icon)");
			System.out.println("Usage (Unix, Linux, Mac OSX): java -jar SATIP_GUI_v3v.jar");
			System.out.println("************************************************");
			System.out.println("You entered infile = " + infile);
			System.out.println("You entered pagenumber = " + pageNumberText);
			System.out.println("You entered scalefactorx = " + scalefactorXText);
			System.out.println("You entered scalefactory = " + scalefactorYText);
			System.out.println("You entered outfile1 = " + outfile1);
			System.out.println("You entered tilesize = " + tilesize);
			System.out.println("You entered outfile2 = " + outfile2);
			System.out.println("You entered cropl = " + cropLText);
			System.out.println("You entered cropb = " + cropBText);
			System.out.println("You entered cropr = " + cropRText);
			System.out.println("You entered cropt = " + cropTText);
			// On failure only the exception message, already written to standard error, tells the
			// user what went wrong.
			if (alldone == 1) {
				System.out.println("Success! ScaleAndTile3 was run with the above params.");
				System.out.println("************************************************");
			}
		}
	} 

	public static void main(String[] args) {
		new SAT_v3v().setVisible(true);
	}

	/**
	 * Parses the numeric strings, decodes the option suffixes and tile size, writes outfile1 as a
	 * one-page scaled copy with an optional grid, then, unless the size is "NONE", reads outfile1
	 * back and writes outfile2 as one page per tile. The second pass depends on the first having
	 * closed outfile1.
	 */
	public static int executeSAT_v3v(String infile, String pageNumberText, String scalefactorXText, String scalefactorYText, String outfile1, int nogrids, String tilesize, String outfile2, String cropLText, String cropBText, String cropRText, String cropTText) {
		float scalefactorX = Float.parseFloat(scalefactorXText);
		float scalefactorY = Float.parseFloat(scalefactorYText);
		int pageNumber = Integer.parseInt(pageNumberText);
		float cropL = Float.parseFloat(cropLText);
		float cropB = Float.parseFloat(cropBText);
		float cropR = Float.parseFloat(cropRText);
		float cropT = Float.parseFloat(cropTText);
			// The flags are ints used as booleans: 1 draws, 0 suppresses.
			int drawgrid = 1;
			if (nogrids == 1) {
				drawgrid = 0;
			}
			int drawseqnos = 1;
			// NOSEQNOS is removed first because the listener appends it last; for
			// "A4LNOBORDERSNOSEQNOS" this step leaves "A4LNOBORDERS" and the NOBORDERS step below
			// leaves "A4L".
			if (tilesize.endsWith("NOSEQNOS")) {
				int seqnosPosition = tilesize.indexOf("NOSEQNOS");
				tilesize = tilesize.substring(0, seqnosPosition);
				drawseqnos = 0;
			}
			int drawmarks = 1;
			if (tilesize.endsWith("NOMARKS")) {
				int marksPosition = tilesize.indexOf("NOMARKS");
				tilesize = tilesize.substring(0, marksPosition);
				drawmarks = 0;
			}
			int drawborders = 1;
			if (tilesize.endsWith("NOBORDERS")) {
				int bordersPosition = tilesize.indexOf("NOBORDERS");
				tilesize = tilesize.substring(0, bordersPosition);
				drawborders = 0;
			}
			// tile width and height in inches
			float usePageW;
			float usePageH;
			// Each preset gives the printable tile in inches, and its "L" variant swaps width and
			// height; the tiling pass multiplies these by 72 for the page size in points.
			if (tilesize.equals("LETTER")) {
				usePageW = 8;
				usePageH = 10.5f;
			} else if (tilesize.equals("LETTERL")) {
				usePageW = 10.5f;
				usePageH = 8;
			} else if (tilesize.equals("A4")) {
				usePageW = 7.76f;
				usePageH = 11.19f; 
			} else if (tilesize.equals("A4L")) {
				usePageW = 11.19f;
				usePageH = 7.76f;
			} else if (tilesize.equals("LEGAL")) {
				usePageW = 8;
				usePageH = 13.5f;
			} else if (tilesize.equals("LEGALL")) {
				usePageW = 13.5f;
				usePageH = 8;
			} else if (tilesize.equals("11x17")) {
				usePageW = 10.5f;
				usePageH = 16.5f;
			} else if (tilesize.equals("11x17L")) {
				usePageW = 16.5f;
				usePageH = 10.5f;
			} else if (tilesize.equals("3x5")) {
				usePageW = 3;
				usePageH = 5;
			} else if (tilesize.equals("3x5L")) {
				usePageW = 5;
				usePageH = 3;
			} else if (tilesize.equals("4x6")) {
				usePageW = 4;
				usePageH = 6;
			} else if (tilesize.equals("4x6L")) {
				usePageW = 6;
				usePageH = 4;
			} else if (tilesize.equals("5x7")) {
				usePageW = 5;
				usePageH = 7;
			} else if (tilesize.equals("5x7L")) {
				usePageW = 7;
				usePageH = 5;
			} else if (tilesize.equals("8x10")) {
				usePageW = 8;
				usePageH = 10;
			} else if (tilesize.equals("8x10L")) {
				usePageW = 10;
				usePageH = 8;
			} else if (tilesize.equals("8V")) {
				usePageW = 8;
				usePageH = 80;
			} else if (tilesize.equals("8H")) {
				usePageW = 80;
				usePageH = 8;
			} else if (tilesize.endsWith("CUSTOM")) {
				int xposition = tilesize.indexOf("x");
				int custompos = tilesize.indexOf("CUSTOM");
				usePageW = Float.parseFloat(tilesize.substring(0, xposition));
				usePageH = Float.parseFloat(tilesize.substring(xposition + 1, custompos));
			} else if (tilesize.equals("WALLPAPER")) {
				usePageW = 12.5f;
				usePageH = 120;
			} else { 
				usePageW = 8;
				usePageH = 10.5f;
			}
			try {
				// The suffix test is case-sensitive, so a name ending in "PDF" is handed to the
				// image branch instead.
				if (infile.endsWith("pdf")) {
					PdfReader reader = new PdfReader(infile); 
					Rectangle pgSize = reader.getPageSize(pageNumber);
					// Page corners are scaled separately per axis; a 612 by 792 point page with X
					// 2 and Y 1 gives a 1224 by 792 output page.
					float pgScaledLeft = scalefactorX * pgSize.getLeft();
					float pgScaledBottom = scalefactorY * pgSize.getBottom();
					float pgScaledRight = scalefactorX * pgSize.getRight();
					float pgScaledTop = scalefactorY * pgSize.getTop();
					System.out.println("************************************************");
					Document document = new Document(new Rectangle(pgScaledLeft, pgScaledBottom, pgScaledRight, pgScaledTop));
					// The output page size is fixed at construction here, before the writer is
					// attached and the document opened.
					PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outfile1));
					document.addCreator("ScaleAndTile3 (by Sam Placeholder)");
					document.open();
					// The chosen page is wrapped as an image so it can be scaled and positioned
					// like a raster image.
					Image img = Image.getInstance(writer.getImportedPage(reader, pageNumber));	
					float imgWidth = img.getWidth();
					float imgHeight = img.getHeight();
					float pgW = scalefactorX * imgWidth;
					float pgH = scalefactorY * imgHeight; 
					// PDF units are 72 per inch, so 1224 points is 17 inches; these inch counts
					// bound the grid loops.
					float pgW_in = pgW / 72 ;
					float pgH_in = pgH / 72;
					img.scaleAbsolute(scalefactorX * imgWidth, scalefactorY * imgHeight);			
					// Placing the image at the origin makes it fill the page whose lower-left
					// corner is (0, 0).
					img.setAbsolutePosition(0,0);
					document.add(img);
					PdfContentByte cb = writer.getDirectContent();
					// Visits every whole-inch point from 0 up to the ceiling of the size, so 17
					// inches gives columns 0 to 16 and 17.5 inches gives 0 to 17; at each point it
					// draws a 36-point cross and tick marks toward the next inch.
					if (drawgrid == 1) {
						for(int pagecount1 = 0; pagecount1 < pgW_in; pagecount1++) {
							for(int pagecount2 = 0; pagecount2 < pgH_in; pagecount2++) {
							// Stroke colour and width are set again on every pass, so the grid
							// looks the same regardless of any state left by earlier drawing.
							cb.setColorStroke(new java.awt.Color(173, 216, 230));
								cb.setLineWidth(1.0f);
								cb.moveTo(-18.0f+(pagecount1*72), 0.0f+(pagecount2*72));
								cb.lineTo(18.0f+(pagecount1*72), 0.0f+(pagecount2*72));
								cb.stroke();
								// ruler ticks every tenth of an inch, a longer one at the half inch
								float divisor = 10.0f;
								// Ticks fall every 7.2 points, a tenth of an inch, 9 points long,
								// with the fifth at 18 points marking the half inch.
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*1+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*1+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*2+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*2+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*3+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*3+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*4+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*4+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-9.0f+(pagecount1*72), (72.0f/divisor)*5+(pagecount2*72));
								cb.lineTo(9.0f+(pagecount1*72), (72.0f/divisor)*5+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*6+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*6+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*7+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*7+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*8+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*8+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*9+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*9+(pagecount2*72));
								cb.stroke();

								// Vertical counterpart of the horizontal run above: a 36-point
								// upright bar at the inch point, then ticks spaced along the x
								// axis.
								cb.moveTo(0.0f+(pagecount1*72), -18.0f+(pagecount2*72));
								cb.lineTo(0.0f+(pagecount1*72), 18.0f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*1+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*1+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*2+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*2+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*3+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*3+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*4+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*4+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*5+(pagecount1*72), -9.0f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*5+(pagecount1*72), 9.0f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*6+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*6+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*7+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*7+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*8+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*8+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*9+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*9+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();

								// The font is created on every grid point, so this is repeated
								// work inside the nested loops.
								BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
								// Only the bottom row is labelled with column inch numbers and
								// only the left column with row inch numbers, so each axis is
								// numbered once.
								if (pagecount2 == 0) {
									String text = String.valueOf(pagecount1);
									cb.setColorFill(new java.awt.Color(173, 216, 230));
									// Saving and restoring the graphics state keeps the text
									// settings from leaking into the next strokes.
									cb.saveState();
									cb.beginText(); 	
									cb.moveText(pagecount1*72+72/divisor, (72.0f/divisor)); 	
									cb.setFontAndSize(bf, 12); 	
									cb.showText(text); 
									cb.endText(); 	
									cb.restoreState();
								}
								if (pagecount1 == 0) {
									String text = String.valueOf(pagecount2);
									cb.setColorFill(new java.awt.Color(173, 216, 230));
									cb.saveState();
									cb.beginText(); 	
									cb.moveText((72.0f/divisor), pagecount2*72+72/divisor); 	
									cb.setFontAndSize(bf, 12); 	
									cb.showText(text); 
									cb.endText(); 	
									cb.restoreState();
								}
							}					
						}
					}
					// Closing writes outfile1 to disk; the tiling pass reads that file, so this
					// must happen first.
					document.close();
				} else {
					// The document starts with a default page size, which is replaced before
					// opening once the image size is known.
					Document document = new Document();
					Image img = Image.getInstance(infile);
					PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outfile1));
					// An image that reports no resolution is treated as 72 dpi, so one pixel
					// becomes one point.
					int imgDPIX = img.getDpiX();
					if (imgDPIX == 0) {
						imgDPIX = 72;
					}
					int imgDPIY = img.getDpiY();
					if (imgDPIY == 0) {
						imgDPIY = 72;
					}
					// Multiplying by 72 and dividing by the dpi turns pixels into points; a plain
					// width of 600 at 300 dpi with scale 1 gives 72 times 600 divided by 300,
					// which is 144 points, or 2 inches.
					float imgWidth = 72 * img.getPlainWidth();
					float imgHeight = 72 * img.getPlainHeight();
					float pgW = scalefactorX * imgWidth / imgDPIX;
					float pgH = scalefactorY * imgHeight / imgDPIY; 
					float pgW_in = pgW / 72 ;
					float pgH_in = pgH / 72;
					img.scaleAbsolute(pgW, pgH);			
					// The page size must be set before open so that the first page takes it.
					document.setPageSize(new Rectangle(pgW, pgH));
					document.addCreator("ScaleAndTile3 (by Sam Placeholder)");
    				// The document was created a few lines above and not yet opened, so in
    				// practice the open branch runs.
    				if(document.isOpen()) {
						document.newPage();
    				} else {
						document.open();		
					}
					img.setAbsolutePosition(0,0);
					document.add(img);
					PdfContentByte cb = writer.getDirectContent();
					// Same grid, tick and label drawing as in the PDF branch, based on the image's
					// scaled size.
					if (drawgrid == 1) {
						for(int pagecount1 = 0; pagecount1 < pgW_in; pagecount1++) {
							for(int pagecount2 = 0; pagecount2 < pgH_in; pagecount2++) {
							cb.setColorStroke(new java.awt.Color(173, 216, 230));
								cb.setLineWidth(1.0f);
								cb.moveTo(-18.0f+(pagecount1*72), 0.0f+(pagecount2*72));
								cb.lineTo(18.0f+(pagecount1*72), 0.0f+(pagecount2*72));
								cb.stroke();
								// ruler ticks every tenth of an inch, a longer one at the half inch
								float divisor = 10.0f;
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*1+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*1+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*2+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*2+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*3+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*3+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*4+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*4+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-9.0f+(pagecount1*72), (72.0f/divisor)*5+(pagecount2*72));
								cb.lineTo(9.0f+(pagecount1*72), (72.0f/divisor)*5+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*6+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*6+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*7+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*7+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*8+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*8+(pagecount2*72));
								cb.stroke();
								cb.moveTo(-4.5f+(pagecount1*72), (72.0f/divisor)*9+(pagecount2*72));
								cb.lineTo(4.5f+(pagecount1*72), (72.0f/divisor)*9+(pagecount2*72));
								cb.stroke();

								cb.moveTo(0.0f+(pagecount1*72), -18.0f+(pagecount2*72));
								cb.lineTo(0.0f+(pagecount1*72), 18.0f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*1+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*1+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*2+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*2+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*3+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*3+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*4+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*4+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*5+(pagecount1*72), -9.0f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*5+(pagecount1*72), 9.0f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*6+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*6+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*7+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*7+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*8+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*8+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								cb.moveTo((72.0f/divisor)*9+(pagecount1*72), -4.5f+(pagecount2*72));
								cb.lineTo((72.0f/divisor)*9+(pagecount1*72), 4.5f+(pagecount2*72));
								cb.stroke();
								BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
								if (pagecount2 == 0) {
									String text = String.valueOf(pagecount1);
									cb.setColorFill(new java.awt.Color(173, 216, 230));
									cb.saveState();
									cb.beginText(); 	
									cb.moveText(pagecount1*72+72/divisor, (72.0f/divisor)); 	
									cb.setFontAndSize(bf, 12); 	
									cb.showText(text); 
									cb.endText(); 	
									cb.restoreState();
								}
								if (pagecount1 == 0) {
									String text = String.valueOf(pagecount2);
									cb.setColorFill(new java.awt.Color(173, 216, 230));
									cb.saveState();
									cb.beginText(); 	
									cb.moveText((72.0f/divisor), pagecount2*72+72/divisor); 	
									cb.setFontAndSize(bf, 12); 	
									cb.showText(text); 
									cb.endText(); 	
									cb.restoreState();
								}
							}					
						}
					}
					document.close();
				}
				// Any tile choice but "NONE" leads to the slicing pass; its input is the file
				// closed just above.
				if (!(tilesize.equals("NONE"))) {
					// Each output page is exactly one tile; LETTER gives 576 by 756 points.
					Document document = new Document(new Rectangle(72*usePageW, 72*usePageH));
					PdfReader reader = new PdfReader(outfile1); 
					Rectangle pgSize = reader.getPageSize(1);
					float pgLeft = pgSize.getLeft();
					float pgBottom = pgSize.getBottom();
					float pgRight = pgSize.getRight();
					float pgTop = pgSize.getTop();
					// Crop corners in points; a left crop of 0.5 inch moves the left edge in by 36
					// points and a top crop of 0.5 moves the top edge down by 36.
					float cropLCorner = pgLeft + cropL*72;
					float cropBCorner = pgBottom + cropB*72;
					float cropRCorner = pgRight - cropR*72;
					float cropTCorner = pgTop - cropT*72;
					PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outfile2));
					document.addCreator("ScaleAndTile3 (by Sam Placeholder)");
					document.open();	
					PdfContentByte cb = writer.getDirectContent();
					PdfImportedPage scaledPage = writer.getImportedPage(reader, 1);	
					Image img = Image.getInstance(scaledPage);			
					float imgWidth = img.getWidth();
					float imgHeight = img.getHeight();
					// Width left after cropping, in inches; 17 inches with 0.5 cropped on each
					// side leaves 16.
					float pgW_in = imgWidth / 72 - (cropL + cropR);
					float pgH_in = imgHeight / 72 - (cropB + cropT);
					System.out.println("************************************************");
					// These are fractional tile counts, and the loops run to their ceiling, so 16
					// over 8 gives 2 columns while 17 over 8 gives 3, the last one only partly
					// filled.
					float tilesTotal = pgW_in / usePageW;
					float tilesTotalH = pgH_in / usePageH;
					BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
					// The outer loop walks rows from the top of the page downward and the inner
					// loop walks columns left to right, so tiles come out in reading order.
					for(int tilescount1 = 0; tilescount1 < tilesTotalH; tilescount1++) {
						for(int tilescount2 = 0; tilescount2 < tilesTotal; tilescount2++) {
							// shift the page so this tile's area lands on the output page
							cb.addTemplate(scaledPage, 1, 0, 0, 1, -cropLCorner + 72*(-tilescount2*usePageW), -cropTCorner + 72*((tilescount1 + 1)*usePageH));
							// Marks are 36-point X shapes in dark grey centred on each of the
							// tile's four corners, so half of each cross falls outside the page.
							if (drawmarks == 1) {
								cb.setColorStroke(new GrayColor(0.2f));
								cb.setLineWidth(2.0f);
								cb.moveTo(-18, -18);
								cb.lineTo(18, 18);
								cb.stroke();
								cb.moveTo(-18, 18);
								cb.lineTo(18, -18);
								cb.stroke();
								cb.moveTo(-18, 72*usePageH-18);
								cb.lineTo(18, 72*usePageH+18);
								cb.stroke();
								cb.moveTo(-18, 72*usePageH+18);
								cb.lineTo(18, 72*usePageH-18);
								cb.stroke();
								cb.moveTo(72*usePageW-18, -18);
								cb.lineTo(72*usePageW+18, 18);
								cb.stroke();
								cb.moveTo(72*usePageW-18, 18);
								cb.lineTo(72*usePageW+18, -18);
								cb.stroke();
								cb.moveTo(72*usePageW-18, 72*usePageH-18);
								cb.lineTo(72*usePageW+18, 72*usePageH+18);
								cb.stroke();
								cb.moveTo(72*usePageW-18, 72*usePageH+18);
								cb.lineTo(72*usePageW+18, 72*usePageH-18);
								cb.stroke();
							}
							// The border traces the tile edge, closing back at the origin.
							if (drawborders == 1) {
								cb.moveTo(0, 0);
								cb.lineTo(72*usePageW, 0);
								cb.lineTo(72*usePageW, 72*usePageH);
								cb.lineTo(0, 72*usePageH);
								cb.lineTo(0, 0);
								cb.stroke();
							}
							// The label sits half an inch in from the left and top edges and
							// reads, for example, "p3, row1, col2", using 1-based row and column
							// numbers.
							if (drawseqnos == 1) {	
								int row = tilescount1 + 1;
								int col = tilescount2 + 1;
								String text = "p" + pageNumber + ", row" + row + ", col" + col;
								cb.saveState();
								cb.beginText(); 	
								cb.moveText(36, 72*usePageH-36); 
								cb.setFontAndSize(bf, 12); 	
								cb.showText(text); 
								cb.endText(); 	
								cb.restoreState();
							}
							// Each tile ends its page so the next iteration draws on a fresh one.
							document.newPage();
						}
					}
					document.close();
				} 
			} catch (DocumentException de) {
				System.err.println(de.getMessage());
				return 0;
			} catch (IOException ioe) {
				System.err.println(ioe.getMessage());
				return 0;
			}
			// Reached only after both passes, or the first pass alone for "NONE", complete without
			// those exceptions.
			return 1;
		}
}
