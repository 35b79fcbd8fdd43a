package core.structure;

import java.io.File;

/**
 * <tt>SourceFile</tt> class snsentially refers to source file of programming language,
 * it extends <tt>java.io.File</tt> class, only supports <tt>File</tt>.
 */
public class SourceFile extends File {
  /**
   * Constructor of <tt>SourceFile</tt> class with the file name, shared by all subclasses.
   * @param fileName <code>String</code>, name of the file.
   */
  public SourceFile(String fileName) {
    // The path is passed unchanged to File, so it may be relative and nothing is checked about the
    // file existing.
    super(fileName);
  }
}
