/*
 * Accepts only names ending in ".queued", case-sensitively, ignoring the folder.
 */
package DrariLio;

import java.io.File;
import java.io.FilenameFilter;

class QueuedFileFilter
  implements FilenameFilter
{
  public boolean accept(File folder, String filename)
  {
    return filename.endsWith(".queued");
  }
}
