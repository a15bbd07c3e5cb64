/*
 * Host-side helper of the local replacement servers (not Android code): runs one Debian tool (apertium, espeak-ng,
 * tesseract) with input on stdin and collects its exit code and output.
 */
package host.servers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

final class Processes {
  static final class Result {
    final int code;
    final byte[] out;
    final String err;

    Result(int code, byte[] out, String err) {
      this.code = code;
      this.out = out;
      this.err = err;
    }
  }

  private Processes() {
  }

  static Result run(byte[] stdin, String... command) throws IOException {
    Process p = new ProcessBuilder(Arrays.asList(command)).start();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    Thread errReader = pump(p.getErrorStream(), err);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Thread outReader = pump(p.getInputStream(), out);
    try (OutputStream in = p.getOutputStream()) {
      if (stdin != null) in.write(stdin);
    } catch (IOException ignored) {
      // the tool does not read stdin (or quit early): its exit code tells
    }
    try {
      if (!p.waitFor(60, TimeUnit.SECONDS)) {
        p.destroyForcibly();
        throw new IOException(command[0] + " took longer than 60 s");
      }
      outReader.join();
      errReader.join();
    } catch (InterruptedException e) {
      p.destroyForcibly();
      Thread.currentThread().interrupt();
      throw new IOException(command[0] + " interrupted", e);
    }
    return new Result(p.exitValue(), out.toByteArray(), err.toString("UTF-8").trim());
  }

  private static Thread pump(final InputStream from, final ByteArrayOutputStream to) {
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        byte[] buf = new byte[8192];
        try {
          for (int n; (n = from.read(buf)) > 0; ) to.write(buf, 0, n);
        } catch (IOException ignored) {
          // stream closed with the process
        }
      }
    });
    t.setDaemon(true);
    t.start();
    return t;
  }
}
