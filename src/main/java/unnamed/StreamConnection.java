/*
 * Abstracts an addressed connection that is started and stopped and exposes input and output
 * streams; start can also fail with ConnectionException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface StreamConnection
{
  public abstract String getAddress();

  public abstract void start()
    throws IOException, ConnectionException;

  public abstract void stop()
    throws IOException;

  public abstract InputStream getInputStream()
    throws IOException;

  public abstract OutputStream getOutputStream()
    throws IOException;
}
