/*
 * Builds a one-page PDF score sheet for one session from its volley rows. `generate` queries the
 * volleys, writes the given bitmap into the header next to the session details, then adds a
 * seven-column table: one row per volley with three arrow scores, the volley subtotal, a running
 * total and an X count, and a closing totals row. `getFontColor` picks the colour of each score
 * cell. The cursor is kept in a static field, so concurrent calls would share it.
 */
package net.welvera.archerystatsfree;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

/* 
 PDF score generator
 */
public class Receipt
{
	/**
	 * Output path of the current `generate` call; it is overwritten on every call.
	 */
	private static String FILE = "";
	private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 26,
			Font.BOLD);

	private static Font smallBlackBold = new Font(Font.FontFamily.TIMES_ROMAN,
			14, Font.BOLD, BaseColor.BLACK);
	private static Font smallYellowBold = new Font(Font.FontFamily.TIMES_ROMAN,
			14, Font.BOLD, new BaseColor(200,200,0));
	private static Font smallBlueBold = new Font(Font.FontFamily.TIMES_ROMAN,
			14, Font.BOLD, BaseColor.BLUE);
	private static Font smallRedBold = new Font(Font.FontFamily.TIMES_ROMAN,
			14, Font.BOLD, BaseColor.RED);

	private static Font smallBlack = new Font(Font.FontFamily.TIMES_ROMAN,
			14, Font.NORMAL);
	
	/**
	 * Volley cursor shared between steps of `generate`; it is closed on every exit path, including
	 * the early return.
	 */
	private static Cursor record;
	
	public static boolean generate(String path, long sessionId, String Name, Bitmap bm)
	{
		FILE = path;
		
		// If the session has no volley rows, the method returns false and no PDF is written.
		record = MyApplication.db.volleies.fetch("IDSession = " + sessionId);
		if(!record.moveToFirst()){
			record.close();
			return false;
		}
		try
		{
			// `mkdirs` creates the missing parent folders, and also the path itself as a
			// directory. The following `delete` removes that last entry, so `FileOutputStream` can
			// then create it as a file.
			File f = new File(path);
			f.mkdirs();
			if (f.exists())
				f.delete();
			Document document = new Document(); 
			document.setMargins(20, 20, 20, 20);
			// The writer must be attached before `open`. Content reaches the file only when
			// `close` is called at the end.
			PdfWriter.getInstance(document, new FileOutputStream(FILE));
			document.open();
			addMetaData(document);

			{
				// The bitmap is saved as a PNG in external storage and then embedded in the PDF by
				// file path. A failed write is only printed here.
				File file = new File(Environment.getExternalStorageDirectory() + "/score.png");
				try
				{
					FileOutputStream out = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Image image = Image.getInstance(file.toString());
				image.setAlignment(Image.MIDDLE);
				// Forces a 350 by 350 point box whatever the bitmap's aspect ratio.
				image.scaleAbsolute(350f, 350f); // size
				
				PdfPTable d = new PdfPTable(2);
			    d.setHeaderRows(0);
			    d.setWidthPercentage(100);
			    {
				    PdfPCell c1 = new PdfPCell(image);
				    c1.setHorizontalAlignment(Element.ALIGN_CENTER);
				    c1.setBorderWidth(0f);
				    d.addCell(c1);
			    }
			    {
			    	String h = "";
				    // These session columns are read from the first volley row. This must happen
				    // before the table loop moves the cursor.
				    h = h + record.getString(record.getColumnIndex("Description")) + "\n";
				    h = h + Utilities.dateToString(Utilities.DbStringToDate(record.getString(record.getColumnIndex("Date"))), "dd/MM/yyyy") + "\n";
				    h = h + record.getString(record.getColumnIndex("Type")) + "\n";
				    h = h + record.getString(record.getColumnIndex("Field")) + "\n";
				    h = h + record.getString(record.getColumnIndex("Bow")) + "\n";
				    h = h + record.getString(record.getColumnIndex("Range")) + "\n";
				    h = h + record.getString(record.getColumnIndex("Location")) + "";
				    PdfPCell c11 = new PdfPCell(new Phrase(h, catFont));
				    c11.setHorizontalAlignment(Element.ALIGN_CENTER);
				    c11.setBorderWidth(0f);
				    d.addCell(c11);
			    }
			    document.add(d);
			}

			document.add(new Paragraph(" "));
			
			Paragraph preface = new Paragraph();

			addEmptyLine(preface, 1);
		    PdfPTable d = new PdfPTable(2);
			d.setHeaderRows(0);
		    d.setWidthPercentage(100);

		    
		    {
			    PdfPTable t = new PdfPTable(7);
			    // The first row added below is the header, which iText repeats if the table spans
			    // pages.
			    t.setHeaderRows(1);
			    t.setWidthPercentage(100);
			    t.addCell("");
			    PdfPCell c11 = new PdfPCell(new Phrase("N1", smallBlackBold));
			    c11.setHorizontalAlignment(Element.ALIGN_CENTER);
			    t.addCell(c11);
			    PdfPCell c12 = new PdfPCell(new Phrase("N2", smallBlackBold));
			    c12.setHorizontalAlignment(Element.ALIGN_CENTER);
			    t.addCell(c12);
			    PdfPCell c13 = new PdfPCell(new Phrase("N3", smallBlackBold));
			    c13.setHorizontalAlignment(Element.ALIGN_CENTER);
			    t.addCell(c13);
			    PdfPCell c14 = new PdfPCell(new Phrase("Sub. Tot.", smallBlackBold));
			    c14.setHorizontalAlignment(Element.ALIGN_CENTER);
			    t.addCell(c14);
			    PdfPCell c15 = new PdfPCell(new Phrase("Tot.", smallBlackBold));
			    c15.setHorizontalAlignment(Element.ALIGN_CENTER);
			    t.addCell(c15);
			    PdfPCell c16 = new PdfPCell(new Phrase("X", smallBlackBold));
			    c16.setHorizontalAlignment(Element.ALIGN_CENTER);
			    t.addCell(c16);
			    
			    int tot = 0, totX = 0;
			    for (int i = 0; i < record.getCount(); i++) {
			    	PdfPCell c = new PdfPCell(new Phrase(""+(i+1), smallBlackBold));
					c.setHorizontalAlignment(Element.ALIGN_CENTER);
					t.addCell(c);
					// Per-arrow scores of the current volley.
					int p1 = record.getInt(record.getColumnIndex("V1_p"));
					int p2 = record.getInt(record.getColumnIndex("V2_p"));
					int p3 = record.getInt(record.getColumnIndex("V3_p"));
					{
						PdfPCell c2 = new PdfPCell(new Phrase(""+p1, getFontColor(p1)));
						c2.setHorizontalAlignment(Element.ALIGN_CENTER);
						t.addCell(c2);
					}
					{
						PdfPCell c2 = new PdfPCell(new Phrase(""+p2, getFontColor(p2)));
						c2.setHorizontalAlignment(Element.ALIGN_CENTER);
						t.addCell(c2);
					}
					{
						PdfPCell c2 = new PdfPCell(new Phrase(""+p3, getFontColor(p3)));
						c2.setHorizontalAlignment(Element.ALIGN_CENTER);
						t.addCell(c2);
					}
					{
						// The colour follows the integer average per arrow. For example, 8+9+10=27
						// gives 27/3=9, which is yellow, while 7+8+9=24 gives 8, which is red.
						PdfPCell c2 = new PdfPCell(new Phrase(""+(p1+p2+p3), getFontColor((p1+p2+p3)/3)));
						c2.setHorizontalAlignment(Element.ALIGN_CENTER);
						t.addCell(c2);
						tot += p1+p2+p3;
					}
					{
						// The running total is coloured by its average per arrow so far,
						// truncated. For example, a total of 51 after 2 volleys gives 51/2/3=8.5,
						// so 8, which is red.
						PdfPCell c2 = new PdfPCell(new Phrase(""+tot, getFontColor((int) (tot*1.0f/(i+1)/3f))));
						c2.setHorizontalAlignment(Element.ALIGN_CENTER);
						t.addCell(c2);
					}
					{
						int nx = record.getInt(record.getColumnIndex("X1")) + record.getInt(record.getColumnIndex("X2")) + record.getInt(record.getColumnIndex("X3"));
						totX += nx;
						PdfPCell c2 = new PdfPCell(new Phrase(""+nx, smallBlackBold));
						c2.setHorizontalAlignment(Element.ALIGN_CENTER);
						t.addCell(c2);
					}
					// Advances to the next volley; the loop count comes from `getCount`, not from
					// this call's result.
					record.moveToNext();
				}
			    // Four borderless blank cells fill the first four columns, so "Tot:" lands under
			    // "Sub. Tot." and the two totals under "Tot." and "X".
			    PdfPCell c = new PdfPCell();
			    c.setBorderWidth(0f);
			    t.addCell(c);
			    t.addCell(c);
			    t.addCell(c);
			    t.addCell(c);
			    {
			    	PdfPCell c2 = new PdfPCell(new Phrase("Tot:", smallBlackBold));
					c2.setHorizontalAlignment(Element.ALIGN_CENTER);
					t.addCell(c2);
			    }
				{
					// Integer average per arrow over all volleys. `getCount` is at least 1 here
					// because `moveToFirst` succeeded.
					PdfPCell c2 = new PdfPCell(new Phrase(""+tot, getFontColor(tot/record.getCount()/3)));
					c2.setHorizontalAlignment(Element.ALIGN_CENTER);
					t.addCell(c2);
				}
				{
					PdfPCell c2 = new PdfPCell(new Phrase(""+totX, smallBlackBold));
					c2.setHorizontalAlignment(Element.ALIGN_CENTER);
					t.addCell(c2);
				}

			    document.add(t);
		    }

			document.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any exception while building the document reports failure. The finally block still
			// closes the cursor.
			return false;
		} finally {
			record.close();
		}
		return true;
	}

	private static void addMetaData(Document document)
	{
		document.addTitle("Score");
		document.addSubject("");
		document.addKeywords("Archery Stats Score");
		document.addAuthor("");
		document.addCreator("Archery Stats");
	}

	private static void addEmptyLine(Paragraph paragraph, int number)
	{
		for (int i = 0; i < number; i++)
		{
			paragraph.add(new Paragraph(" "));
		}
	}
	
	/**
	 * Maps a score to a font. 9–10 gives yellow, 7–8 red, 5–6 blue, and 3–4 bold black. 0–2 and
	 * any value outside 0–10 give plain black.
	 */
	private static Font getFontColor(int n){
		switch(n){
		case 2:
		case 1:
		case 0:
			return smallBlack;
		case 10:
		case 9:
			return smallYellowBold;
		case 8:
		case 7:
			return smallRedBold;
		case 6:
		case 5:
			return smallBlueBold;
		case 4:
		case 3:
			return smallBlackBold;
		}
		return smallBlack;
	}

}
