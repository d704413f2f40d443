/*
 * Tests Favorite in its two roles: as a CGI program run through main, whose printed page the cgi
 * helper captures, and as an applet driven through init, setPath, setOrder and save, which writes
 * the page to a file. Each test builds the same sample tree with folder. The tests then check
 * pieces of the output, using inOrder where their order matters.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FavoriteTest {
   @TempDir Path tmp;

   /**
    * Swaps System.out for a buffer so the page printed by Favorite.main can be returned as a
    * string; the finally puts the real stream back even if main throws.
    */
   private static String cgi(String... args) {
      PrintStream out = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buf));
      try {
         Favorite.main(args);
      } finally {
         System.setOut(out);
      }
      return buf.toString();
   }

   /**
    * The tree holds a folder name with a space, a nested shortcut whose Modified is later than
    * Accessed and which has WhatsNew, a name with quotes, a channel folder described by
    * desktop.ini, and a .txt file that must not be listed.
    */
   private Path folder(Path base) throws Exception {
      Path root = Files.createDirectory(base.resolve("my favs"));
      Files.createDirectories(root.resolve("Sub"));
      Files.writeString(root.resolve("Sub/changed.url"),
            "[InternetShortcut]\r\nURL=http://a.example/?x=1&y=2\r\nDesc=old\r\nWhatsNew=fresh <news>\r\n"
            + "Modified=0x1000,0\r\nAccessed=0x2000,0\r\n");
      Files.writeString(root.resolve("b \"q\".url"), "[InternetShortcut]\r\nURL=http://b.example/\r\nDesc=B's\r\n");
      Files.writeString(root.resolve("a.url"), "[InternetShortcut]\r\nURL=http://c.example/\r\n"
            + "Modified=0x2000,0\r\nAccessed=0x1000,0\r\n");
      Files.createDirectories(root.resolve("z chan"));
      Files.writeString(root.resolve("z chan/desktop.ini"),
            "[Channel]\r\nCDFURL=http://d.example/c.cdf\r\nWideLogo=http://d.example/w.gif\r\n");
      Files.writeString(root.resolve("notes.txt"), "ignored");
      return root;
   }

   /**
    * Each part must be found after the previous one; starting at -1 lets the first part match at
    * index 0.
    */
   private static void inOrder(String out, String... parts) {
      int at = -1;
      for (String part : parts) {
         int next = out.indexOf(part);
         assertTrue(next > at, part);
         at = next;
      }
   }

   @Test
   void cgiListsTheFolder() throws Exception {
      Path base = Files.createTempDirectory(Path.of("target"), "cgi");
      folder(base);
      // The path is split at its space into two arguments; the error test shows main joins them
      // back with a space.
      String out = cgi(base + "/my", "favs");
      assertTrue(out.startsWith("Content-type: text/html\n\n<HTML>"));
      inOrder(out, "class=\"Outline\" hspace=4> Sub</div>", "<div id=\"Out1d\" style=\"display:None\">",
            "<A HREF=\"http://a.example/?x=1&amp;y=2\"><IMG SRC=\"icons/urlchg.gif\"",
            "changed</A>\n<DD>What's new: fresh &lt;news&gt;</DD>",
            "<IMG SRC=\"icons/url.gif\" WIDTH=16 HEIGHT=16 Border=0 hspace=4>a</A>",
            "b &quot;q&quot;</A>\n<DD>B's</DD>", "> z chan</div>",
            "<A HREF=\"http://d.example/c.cdf\"><IMG SRC=\"http://d.example/w.gif\"></A>");
      assertFalse(out.contains("<DD>old") || out.contains("notes"));
      assertTrue(out.contains("document.images[srcElement.id]"));
      assertFalse(out.contains("document.images("));
   }

   @Test
   void cgiErrorPages() throws Exception {
      assertTrue(cgi().contains("<H1>404 Not Given</H1>"));
      String out = cgi("target/no<such");
      assertTrue(out.contains("<H1>404 Not Found</H1>"));
      assertTrue(out.contains("<EM>target/no&lt;such</EM>"));
      folder(tmp);
      out = cgi(tmp + "/my", "favs");
      assertTrue(out.contains("<EM>" + tmp + "/my favs</EM>"));
      assertFalse(cgi("..").contains("<DL>"));
   }

   @Test
   void appletSavesThePage() throws Exception {
      Path root = folder(tmp);
      Path page = tmp.resolve("page.html");
      Favorite applet = new Favorite();
      applet.init();
      // The finally restores "icons/" and false, the icon path and order the CGI listing test
      // expects.
      try {
         applet.setPath("C:\\icons\\");
         applet.setOrder(true);
         applet.save(root.toString(), page.toString());
      } finally {
         applet.setPath("icons/");
         applet.setOrder(false);
      }
      String saved = Files.readString(page);
      assertTrue(saved.startsWith("<HTML><HEAD><TITLE>my favs</TITLE>"));
      // Backslashes in the icon path come out as forward slashes, and with order true both folders
      // are listed before any shortcut.
      inOrder(saved, "> Sub</div>", "> z chan</div>", "C:/icons/url.gif\" WIDTH=16 HEIGHT=16 Border=0 hspace=4>a</A>", "b &quot;q&quot;</A>");
      assertFalse(saved.contains("\"icons/"));
   }
}
