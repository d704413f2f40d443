/*
 * Renders a folder of shortcut files as one collapsible HTML page, either to standard output as a
 * CGI-style response or into a file. main joins its arguments into a path, checks that the path
 * resolves inside the current working directory, and passes it to DoIt. DoIt writes the page head,
 * script and styles, then calls ListDir, which recurses through subfolders and turns .url files
 * and desktop.ini into links. Sort order, icon prefix and the level counter are static, so
 * setOrder, setPath and save affect every later render in the same JVM.
 */
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Color;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Extends Applet only so it can be hosted in a page; init just sets colours, and all listing work
 * is done by the static methods.
 */
public class Favorite extends Applet {

   /**
    * Sorts in place by String.compareTo, which is case-sensitive, so "Zoo" sorts before "apple".
    * Each outer pass swaps the smallest remaining name into slot i, giving O(n²) comparisons.
    */
   private	static void sort(String names[]) {
   if (names.length < 2) return;
      
   for(int i = 0; i < names.length; i++){
      for(int j = i+1; j < names.length; j++){
         if(names[j].compareTo(names[i]) < 0){
            String temp = names[i];
            names[i] = names[j];
            names[j] = temp;
         }
      }
   }
   }
   /**
    * When true, ListDir orders entries with sortF, putting folders first, instead of sort.
    */
   private static boolean folderFirst = false;
   public void setOrder(boolean folderFirst) {
      this.folderFirst = folderFirst;
   }

   /**
    * Rejoins arguments with single spaces, so a path split by the shell comes back whole; {"My",
    * "Links"} gives "My Links". Needs at least one argument, which main checks.
    */
   private static String cmdLine(String args[] ) {
   
      String cmd = args[0];
      for (int i=1; i < args.length; i++) {
         cmd = cmd + " " + args[i];
      }           
      return cmd;
   }

   /**
    * The header and blank line go out first because every branch below writes only HTML body.
    */
   public static void main(String[] args) {
      System.out.println("Content-type: text/html");
      System.out.println("");
      if (args.length < 1 ) {
         System.out.println("<HTML><HEAD><TITLE>404 Not Given</TITLE></HEAD>");
         System.out.println("<BODY><H1>404 Not Given</H1>"+
            "No path was requested.<P></BODY></HTML>");
         return;
      } else {
         String path = cmdLine(args);
         boolean inside = false;
         try {
            // Both sides are canonicalised, so ".", ".." and symbolic links are resolved before
            // the test. Path.startsWith compares whole name elements, so /srv/webs does not count
            // as inside /srv/web. If canonicalisation throws, inside stays false and the not-found
            // page is shown.
            inside = new File(path).getCanonicalFile().toPath().startsWith(new File("").getCanonicalFile().toPath());
         } catch (Exception e) {}
         if (inside) {
            DoIt(path, System.out);
         } else {
            System.out.println("<HTML><HEAD><TITLE>404 Not Found</TITLE></HEAD>");
            System.out.println("<BODY><H1>404 Not Found</H1>"+
               "The requested path <EM>"+htmlEscape(path)+"</EM> was not found "+
               "on this server<P></BODY></HTML>");
         }
      }
   }

   /**
    * Prefix put before every icon file name in the generated HTML and script; it defaults to a
    * relative icons folder.
    */
   private static String iconPath = "icons/";
   /**
    * A null argument clears the prefix so icons load beside the page. Backslashes become forward
    * slashes, so c:\icons\ becomes c:/icons/.
    */
   public void setPath(String p) {
      if (p == null) {
         iconPath = "";
      } else {
         iconPath = p.replace('\\','/');
      }
   }
   
   public void save(String path, String file) {
      // Asserts the SYSTEM permission before any file is opened.
      PolicyEngine.assertPermission(PermissionID.SYSTEM);
      PrintStream oStr=null;
      // level is static and is never decremented during a render, so it must be zeroed here;
      // otherwise the outermost div would be written hidden.
      level=0;
      try {
         FileOutputStream outputFile  = new FileOutputStream (file);
         oStr  = new PrintStream(outputFile);
         try {
            DoIt(path, oStr);
         } finally {
            // The file stream is closed even when DoIt throws; any failure is rethrown unchecked.
            outputFile.close();
         }
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }
   
   /**
    * Orders folders before files and alphabetically within each group, resolving each name against
    * subDir to test its type. A later entry is swapped forward when it is a folder facing a file,
    * or when both are the same kind and it sorts first.
    */
   private	static void sortF(String names[], File subDir) {
   if (names.length < 2) return;
      
   for(int i = 0; i < names.length; i++){
      File f1 = new File(subDir, names[i]);
      for(int j = i+1; j < names.length; j++){
         File f2 = new File(subDir, names[j]);
         if ((f2.isDirectory() && f1.isFile()) ||
             ((f1.isDirectory() && f2.isDirectory()) ||
             (f1.isFile() && f2.isFile())) && 
             (names[j].compareTo(names[i]) < 0)
            ){
            String temp = names[i];
            names[i] = names[j];
            names[j] = temp;
            // After the swap names[i] holds the later entry, so f1 is moved along to keep
            // describing slot i for the remaining comparisons.
            f1 = f2;
         }
      }
   } 
   }

   /**
    * Counter shared by all recursive ListDir calls and built into div ids; it only grows during a
    * render, so each folder gets its own number.
    */
   private static int level = 0;
   private static void ListDir(File dir, PrintStream oStr) {
      File entry;
   String names[] = dir.list();
   // list returns null when the folder cannot be read; an empty array then yields an empty list.
   if (names == null) names = new String[0];
   if (folderFirst) {
      sortF(names, dir);
   } else {
      sort(names);
   }
   // Only the outermost listing is visible; nested ones start hidden until the page script opens
   // them.
   if (level == 0) {
      oStr.println("<div id=\"Out"+level+"\">");
   } else {
      oStr.println("<div id=\"Out"+level+"d\" style=\"display:None\">");
   }
   level++;
   oStr.println("<DL>");
   for (int j=0; j < names.length; j++) { 
      // An error on one entry is swallowed so the rest of the listing is still written.
      try {
         entry = new File(dir, names[j]);
         if (entry.isDirectory()) {
      // The header id uses level before the recursive call increments it, so it pairs with the
      // child's container. Root writes Out0 and sets level to 1; the first subfolder header is
      // Out1, its contents Out1d, and level becomes 2 for the next sibling.
      oStr.println("<DT><div id=\"Out"+
               level+"\" class=\"Outline\" style=\"cursor: hand\">"+
               "<IMG SRC=\""+iconPath+"urlfldr.gif\" WIDTH=16 HEIGHT=16 id=\"Out"+level+"\" class=\"Outline\" hspace=4> "+
               htmlEscape(entry.getName())+
           "</div><DD>");
      ListDir(entry, oStr);
            oStr.println("</DT>");
         } else {
            // Shortcut files are read as key=value lines; a later line with the same key
            // overwrites an earlier value.
            if (entry.getName().endsWith(".url")) {
               try {
                  String fileName = entry.getName();
                  String URL = null;
                  String Desc = null;
                  String Author = null;
                  String WhatsNew = null;
                  String Accessed = null;
                  String Modified = null;
                  DataInputStream openFile = new DataInputStream(new FileInputStream(entry));
                  String inLine = null;
                  Date modifiedDate = null;
                  Date accessedDate = null;
                  // available reports the bytes left in a local file stream, so this loop reads to
                  // the end of the file.
                  while (openFile.available() > 0) {
                     inLine=openFile.readLine();
                     if (inLine.startsWith("URL=")) {
                        URL=inLine.substring(inLine.indexOf("=")+1);
               }
                     if (inLine.startsWith("Desc=")) {
                        Desc=inLine.substring(inLine.indexOf("=")+1);
               }
                     if (inLine.startsWith("Author=")) {
                        Author=inLine.substring(inLine.indexOf("=")+1);
               }
                     if (inLine.startsWith("WhatsNew=")) {
                        WhatsNew=inLine.substring(inLine.indexOf("=")+1);
               }
                     if (inLine.startsWith("Accessed=")) {
                        Accessed=inLine.substring(inLine.indexOf("=")+1);
               }
                     if (inLine.startsWith("Modified=")) {
                        Modified=inLine.substring(inLine.indexOf("=")+1);
               }
            }
                  openFile.close();
                  // A shortcut with no URL= line is left out; continue moves on to the next entry.
                  if (URL == null) continue;
                  // Drops the extension for the link text, so "News.url" becomes "News".
                  fileName = fileName.substring(0,fileName.lastIndexOf("."));
                  oStr.print("<DT>");
                  // the first comma-separated field, minus its first two characters, is read as a hex timestamp
                  try {
                     // A value that fails to parse leaves its date null, which selects the plain
                     // icon below.
                     if (Modified != null) { 
                        modifiedDate = new Date(Long.parseLong((new StringTokenizer(Modified, ",",false)).nextToken().substring(2),16));
               }
                     if (Accessed != null) {
                        accessedDate = new Date(Long.parseLong((new StringTokenizer(Accessed, ",",false)).nextToken().substring(2),16));
               }
                  } catch (Exception e) {}
                  oStr.print("<A HREF=\""+htmlEscape(URL)+"\">");
                  // The changed icon is used only when both dates parsed and the access time is
                  // later than the modification time.
                  if ((accessedDate != null) && (modifiedDate != null) && accessedDate.after(modifiedDate)) {
                     oStr.print("<IMG SRC=\""+iconPath+"urlchg.gif\" WIDTH=16 HEIGHT=16 border=0 hspace=4>");
               } else {
                     oStr.print("<IMG SRC=\""+iconPath+"url.gif\" WIDTH=16 HEIGHT=16 Border=0 hspace=4>");
               }
                  oStr.println(htmlEscape(fileName)+"</A>");
                  // WhatsNew takes precedence over Desc, so at most one description line is
                  // written.
                  if (WhatsNew != null)
                     oStr.println("<DD>What's new: "+htmlEscape(WhatsNew)+"</DD>");
                  else if (Desc != null) oStr.println("<DD>"+htmlEscape(Desc)+"</DD>");
            } catch (Exception e) {}
            } else if (entry.getName().equalsIgnoreCase("desktop.ini")) {
               // desktop.ini yields a logo link only when it has a CDFURL= line. Logo defaults to
               // the plain url icon, and WideLogo, when present, is used instead.
               try {
                  String URL = null;
                  String Logo = iconPath+"url.gif";
                  String WLogo = null;
                  DataInputStream openFile = new DataInputStream(new FileInputStream(entry));
                  String inLine = null;
                  while (openFile.available() > 0) {
                     inLine=openFile.readLine();
                     if (inLine.startsWith("CDFURL=")) {
                        URL=inLine.substring(inLine.indexOf("=")+1);
               } 
                     if (inLine.startsWith("Logo=")) {
                        Logo=inLine.substring(inLine.indexOf("=")+1);
               }
                     if (inLine.startsWith("WideLogo=")) {
                        WLogo=inLine.substring(inLine.indexOf("=")+1);
               }
            }   
                  openFile.close();
                  if (URL != null) {
                     oStr.print("<A HREF=\""+htmlEscape(URL)+"\">");
               
                     if (WLogo != null) {
                        oStr.print("<IMG SRC=\""+htmlEscape(WLogo)+"\"></A>");
               } else {
                        oStr.print("<IMG SRC=\""+htmlEscape(Logo)+"\"></A>");
               } 
            }
         } catch (Exception e) {}
      }
   }
      } catch (Exception e ) {}
}
   // Closes the DL and div opened above once all entries are written.
   oStr.println("<P></DL>");
   oStr.println("</div>");
}
   public void init() {
      this.setForeground(Color.black);
      this.setBackground(Color.green);
   }

   /**
    * Replaces the four characters that could end a tag, attribute or entity, so a<b & "c" becomes
    * a&lt;b &amp; &quot;c&quot;. null is returned as null.
    */
   private static String htmlEscape(String s) {
      if (s == null) return null;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         if (c == '<') sb.append("&lt;");
         else if (c == '>') sb.append("&gt;");
         else if (c == '&') sb.append("&amp;");
         else if (c == '"') sb.append("&quot;");
         else sb.append(c);
      }
      return sb.toString();
   }
   
   public static void DoIt(String path, PrintStream oStr) {
      File dir;
      // new File throws NullPointerException for a null path, which produces the not-given page.
      try {
         dir = new File(path);
   } catch (Exception e){
         oStr.println("<HTML><HEAD><TITLE>404 Not Given</TITLE></HEAD>");
         oStr.println("<BODY><H1>404 Not Given</H1>"+
            "No path was requested.<P></BODY></HTML>");
         return;
      }
   
   if (dir.exists()
         && dir.isDirectory()) {
            oStr.print("<HTML><HEAD>");
      oStr.println("<TITLE>"+htmlEscape(dir.getName())+"</TITLE>");
      oStr.println("<script language=\"JavaScript\">");
      oStr.println("<!--");
      // clickHandler toggles the div whose id is the clicked element's id plus "d", swaps its
      // folder icon, and records the state in a cookie named after that div.
      oStr.println("function clickHandler() {");
      oStr.println("  var targetId, srcElement, targetElement;");
      oStr.println("  if (window.event) srcElement = window.event.srcElement;");
      oStr.println("  else srcElement = clickHandler.arguments[0].target;");
      oStr.println("  if (srcElement.className == \"Outline\") {");
      oStr.println("     targetId = srcElement.id + \"d\";");
      oStr.println("     if (document.getElementById) targetElement = document.getElementById(targetId);");
      oStr.println("     else if (document.all) targetElement = document.all(targetId);");
      oStr.println("     else return;");
      oStr.println("     if (targetElement.style.display == \"none\") {");
      oStr.println("        targetElement.style.display = \"\";");
      // document.images is indexed by the clicked id, which works because each folder image
      // carries the same OutN id as its header.
      oStr.println("        document.images[srcElement.id].src = \""+iconPath+"urlfldro.gif\";");
      oStr.println("        setCookie( targetId, \"show\" );");
      oStr.println("     } else {");
      oStr.println("        targetElement.style.display = \"none\";");
      oStr.println("        document.images[srcElement.id].src = \""+iconPath+"urlfldr.gif\";");
      oStr.println("        setCookie( targetId, \"none\" );");
      oStr.println("     }");
      oStr.println("  }");
      oStr.println("}");
      oStr.println("");
      oStr.println("function setCookie(name, value) {");
      oStr.println("  document.cookie = name + \"=\" + escape(value);");
      oStr.println("}");
      // readtree runs on load and reopens each Out div whose cookie holds "show"; it drops the
      // trailing d to reach the icon, so cookie Out3d updates image Out3.
      oStr.println("function readtree() {");
      oStr.println("  var dc = document.cookie;");
      oStr.println("  if (dc.length > 0) {");
      oStr.println("    ca = dc.split(\";\");");
      oStr.println("    for ( c in ca ) {");
      oStr.println("      mid = ca[c].indexOf(\"=\");");
      oStr.println("      if (ca[c].charAt(0) == \" \") targetId = ca[c].substring(1,mid)");
      oStr.println("      else  targetId = ca[c].substring(0,mid)");
      oStr.println("      if ( targetId.substr(0,3) != \"Out\") continue;");
      oStr.println("      val = ca[c].substr(mid+1,4);");
      oStr.println("      if (document.getElementById) targetElement = document.getElementById(targetId);");
      oStr.println("      else if (document.all) targetElement = document.all(targetId);");
      oStr.println("      else return;");
      oStr.println("      if (val == \"show\") {");
      oStr.println("        targetElement.style.display = \"\";");
      oStr.println("        document.images[targetId.substr(0,targetId.length-1)].src = \""+iconPath+"urlfldro.gif\";");
      oStr.println("      }");
      oStr.println("    }");
      oStr.println("  }");
      oStr.println("}");
      oStr.println("document.onclick = clickHandler;");
      oStr.println("//-->");
      oStr.println("</script>");
      oStr.println("<style type=\"text/css\">");
      oStr.println(" body { font-family: \"verdana,arial,helvetica\"; font-size:10pt;}");
      oStr.println(" .head { font-size:14pt; font-weight: bold;}");
      oStr.println(" .OutLine { font-weight: bold; }");
      oStr.println("</style>");
      oStr.println("</HEAD>");
      oStr.print("<body onload=\"readtree();\">");
      oStr.println("<div class=\"head\"><IMG SRC=\""+iconPath+"urlfldr.gif\" WIDTH=32 HEIGHT=32>"+htmlEscape(dir.getName())+"</div><HR>");
      // level is still 0 here on a fresh run, so the top listing is written visible.
      ListDir(dir, oStr);
      oStr.println("<HR>");
      // Footer stamp uses the JVM's default locale and time zone.
      oStr.println("Created: "+(new Date()).toLocaleString());
     oStr.println("using Java application created by <A HREF=\"http://www.samplesoft.example\">Alex Q. Sample</A>");
 oStr.println("<A HREF=\"mailto:alex_sample@mail.example\">Email: alex_sample@mail.example</A>");
      oStr.println("</BODY>");
   } else {
      // Reached when the path does not exist or is not a folder.
      oStr.println("<HTML><HEAD><TITLE>404 Not Found</TITLE></HEAD>");
      oStr.println("<BODY><H1>404 Not Found</H1>"+
         "The requested path <EM>"+htmlEscape(path)+"</EM> was not found "+
         "on this server<P></BODY></HTML>");
   } 
   }
}
