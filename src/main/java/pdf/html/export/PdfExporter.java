/*
 * Lays the note out as plain text in fixed-size Helvetica lines. The HTML is turned into text,
 * characters the font can't encode are replaced, the text is wrapped to the page's inner width,
 * and it is split into as many pages as the line count needs. The setters only store values, and
 * generate() reads whatever they hold. generate() runs on the calling thread and reports through
 * the callback, when one is set, with either the absolute path or the exception's message.
 */
package pdf.html.export;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.text.Html;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a note's HTML to a PDF file, {outputDirectory}/{title}.pdf, through PdfBox-Android: the
 * text of the HTML (as Html.fromHtml reads it) in lines on pages of the chosen size, the footer (if
 * any) at the foot of each page, and the title as the document's title. The output is text only,
 * so there is no background to include or leave out, and images are not drawn. generate() writes
 * the file at once and then calls the callback.
 */
public class PdfExporter {

    /**
     * When a callback is set, each generate() call invokes exactly one of its two methods.
     */
    public interface Callback {
        void onSuccess(String filePath);

        void onError(String message);
    }

    /**
     * These sizes are PDF points (1/72 inch). A 56-point margin is about 0.78 inch on every side,
     * and 16-point leading leaves 4 points between 12-point lines.
     */
    private static final float MARGIN = 56f;
    private static final float FONT_SIZE = 12f;
    private static final float LINE_HEIGHT = 16f;

    private final Context context;
    private String title;
    private boolean includeBackground;
    private String footer;
    private PrintAttributes.MediaSize pageSize = PrintAttributes.MediaSize.ISO_A4;
    /**
     * Starts empty, so generate() without setHtml still writes one blank page.
     */
    private String html = "";
    private String outputDirectory;
    private Callback callback;

    public PdfExporter(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIncludeBackground(boolean includeBackground) {
        this.includeBackground = includeBackground;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setPageSize(PrintAttributes.MediaSize pageSize) {
        this.pageSize = pageSize;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void generate() {
        File pdfFile = new File(outputDirectory, title + ".pdf");
        try {
            // PdfBox-Android must have its resource loader initialised with a Context before fonts
            // are used. The application context is kept so the activity isn't held.
            PDFBoxResourceLoader.init(context);
            PDFont font = PDType1Font.HELVETICA;
            // Mils are thousandths of an inch, PDF units 1/72 of an inch
            PDRectangle box = new PDRectangle(pageSize.getWidthMils() * 72f / 1000f, pageSize.getHeightMils() * 72f / 1000f);
            // The text width is the page width less both margins; for example, a page 595 points
            // wide leaves 483 points per line.
            List<String> lines = wrap(toText(html, font), font, box.getWidth() - 2 * MARGIN);
            // Example: a page 842 points high gives (842 - 112) / 16 = 45.6, so 45 lines per page.
            // The max(1, ...) keeps a page from taking zero lines, which would stop index from
            // ever advancing in the loop below.
            int linesPerPage = Math.max(1, (int) ((box.getHeight() - 2 * MARGIN) / LINE_HEIGHT));

            PDDocument document = new PDDocument();
            try {
                document.getDocumentInformation().setTitle(title);
                int index = 0;
                // wrap adds at least one line per paragraph, even an empty one, so lines is never
                // empty and at least one page is written.
                do {
                    PDPage page = new PDPage(box);
                    document.addPage(page);
                    PDPageContentStream stream = new PDPageContentStream(document, page);
                    stream.beginText();
                    stream.setFont(font, FONT_SIZE);
                    stream.setLeading(LINE_HEIGHT);
                    // The cursor starts at the top-left margin, and each newLine moves down by the
                    // 16-point leading.
                    stream.newLineAtOffset(MARGIN, box.getHeight() - MARGIN);
                    // index is shared with the outer loop, so each page goes on where the last one
                    // stopped. For example, 100 lines at 45 per page gives pages of 45, 45 and 10
                    // lines.
                    for (int i = 0; i < linesPerPage && index < lines.size(); i++, index++) {
                        stream.showText(lines.get(index));
                        stream.newLine();
                    }
                    stream.endText();
                    // The footer goes in its own text block on every page, 10 points tall and 28
                    // points above the bottom edge. Its newlines become spaces so it stays on one
                    // line.
                    if (footer != null) {
                        stream.beginText();
                        stream.setFont(font, FONT_SIZE - 2);
                        stream.newLineAtOffset(MARGIN, MARGIN / 2);
                        stream.showText(toText(footer, font).replace('\n', ' '));
                        stream.endText();
                    }
                    // Each page's content stream is closed before the next page is begun and
                    // before save.
                    stream.close();
                } while (index < lines.size());
                document.save(pdfFile);
            } finally {
                document.close();
            }
        } catch (IOException | RuntimeException e) {
            if (callback != null) {
                callback.onError(e.getMessage());
            }
            return;
        }
        // This is reached only when nothing was caught, because the catch block returns.
        if (callback != null) {
            callback.onSuccess(pdfFile.getAbsolutePath());
        }
    }

    // The HTML's text, each character the font can't write (an image's object character, most
    // scripts other than Latin) given as '?'
    private static String toText(String html, PDFont font) {
        // Android N and later take FROM_HTML_MODE_LEGACY; older releases have only the
        // one-argument form.
        CharSequence spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
        // wrap splits words only on spaces, so tabs are turned into spaces here. U+FFFC object
        // characters are dropped outright.
        String text = spanned.toString().replace('\t', ' ').replace("\uFFFC", "");
        StringBuilder out = new StringBuilder();
        // Walks the text by code point, so a surrogate pair is tested and replaced as one
        // character and yields a single '?'.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            String character = new String(Character.toChars(codePoint));
            // Newlines are kept without asking the font, because wrap uses them to split
            // paragraphs.
            if (codePoint == '\n') {
                out.append('\n');
            } else {
                try {
                    // encode is called only as a test: it throws when the character is outside the
                    // font's encoding.
                    font.encode(character);
                    out.append(character);
                } catch (IOException | IllegalArgumentException e) {
                    out.append('?');
                }
            }
            i += Character.charCount(codePoint);
        }
        // trim removes leading and trailing blank lines and spaces, so no page starts with empty
        // lines.
        return out.toString().trim();
    }

    // Lines no wider than width, broken between words, or inside a word longer than a line
    private static List<String> wrap(String text, PDFont font, float width) throws IOException {
        List<String> lines = new ArrayList<>();
        // Each paragraph yields at least one line, including the empty paragraph between two
        // consecutive newlines, so blank lines survive.
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            // Two spaces in a row give an empty word, which adds a single space to the line, so
            // runs of spaces are kept.
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                // Example: with "hello" on the line, "world" is tried as "hello world". If that is
                // wider than width, "hello" is emitted and "world" starts the next line.
                if (width(candidate, font) <= width) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                // A word that is too wide even alone is broken character by character. The length
                // check puts at least one character on each line even when one character is wider
                // than width, so the loop always moves on.
                for (char c : word.toCharArray()) {
                    if (width(line.toString() + c, font) > width && line.length() > 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    line.append(c);
                }
            }
            // The paragraph's last, partial line is always added, even when it is empty.
            lines.add(line.toString());
        }
        return lines;
    }

    private static float width(String text, PDFont font) throws IOException {
        // getStringWidth gives thousandths of the font size. Example: a width of 500 at 12 points
        // is 6 points.
        return font.getStringWidth(text) / 1000f * FONT_SIZE;
    }
}
