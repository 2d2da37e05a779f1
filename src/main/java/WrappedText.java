import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WrappedText

{

    private String text = "";

    public byte lineHeight;
    
    public byte topMargin = 10;
    
    public byte lineCount = 0;

    // Reads a UTF-8 resource (up to 1000 bytes) and strips its first and last character
    public final String readResource(String fileName)
    {
    	byte[] buffer=new byte[1000];
    	String s="";
    	InputStream is=null;

    	try
    	{
    		is=getClass().getResourceAsStream(fileName);
        	// A read may return fewer bytes than asked, so reading goes on to the end.
        	int n = 0, r;
        	while ((r = is.read(buffer, n, buffer.length - n)) > 0)
        		n += r;
            is.close();
            s = new String( buffer, "UTF-8");
            s=s.substring(1,s.length()-1);
    	}
    	catch (Exception e)
    	{
    	    // On any failure the error is printed and s is returned as it stood.
    	    System.out.println("readUTF Error:"+e.toString());
    	}
    	return s;
    }

    private byte firstLine = 0;

    public Vector lines;

    // Takes the text up to the first '#' and splits it into lines at spaces
    public final void wrapText(String text2wrap, int maxPixelLineWidth, Font f)
    {
    	char c=0;
        
        short i = 0;
        short chars2read = 0;
        short pos2 = 0;
        short pos = 0;

        lineHeight = (byte)f.getHeight();
        
        lineCount = 0;

        lines = new Vector(3, 1);        

       while (i < text2wrap.length()) {
            c = text2wrap.charAt(i);

            if (c == '#') {
                break;
            } else {
                chars2read++;
            }

            i++;
        }

        text = text2wrap.substring(0, chars2read);

        for (i = 0; i < text.length(); i++) {

            c = text.charAt(i);

            // A line is cut when the text since pos reaches the pixel width, at the last
            // character, or at a newline.
            if (f.stringWidth(text.substring(pos, i + 1)) >= maxPixelLineWidth
                    || i == text.length() - 1
                    || c == '\n') {

                // The cut falls back to the last space at or before i. A newline, or a line with no
                // space since pos, is cut at i; a last character that still fits ends the line.
                pos2 = (short) text.lastIndexOf(' ', i);
                if (c == '\n' || pos2 < pos)
                    pos2 = i;
                if (c != ' ' && c != '\n' && f.stringWidth(text.substring(pos, i + 1)) < maxPixelLineWidth)
                    pos2 = (short) (i + 1);

                lines.addElement(text.substring(pos, pos2));

                // The next line starts just after that space or newline, else at the cut.
                pos = (short) (pos2 < text.length() && text.charAt(pos2) <= ' ' ? pos2 + 1 : pos2);

                lineCount++;
            }
        }
        // What is left after the last cut makes the last line.
        if (pos < text.length()) {
            lines.addElement(text.substring(pos));
            lineCount++;
        }
    }
    
    public final void drawLines(Graphics g,short x ,short y)
    {
    	g.setColor(0,0,0);
        // Needs wrapText to have run first, since that call creates lines.
        for (byte i = firstLine; i < lines.size(); i++) 
        {
            // Row i sits at y + topMargin + i * lineHeight, so with lineHeight 14, row 2 is drawn
            // at y + 38.
            g.drawString(lines.elementAt(i).toString(), x, y + topMargin + (i * lineHeight), Graphics.TOP|Graphics.LEFT);
        }
    }
}
