/*
 * Calls LocalServers.start() in before() and overrides no after(), so ExternalResource's empty
 * default after() runs and nothing stops the servers when the rule's tests finish.
 */
package host.servers;

import org.junit.rules.ExternalResource;

/**
 * Test helper: starts the local translate and vision servers (LocalServers) before the tests and points the app at
 * them through the system properties. They stay up for the rest of the run, so a URL read once stays live.
 *   {@code @ClassRule public static final LocalServersRule servers = new LocalServersRule();}
 */
public class LocalServersRule extends ExternalResource {
  @Override
  protected void before() throws Throwable {
    LocalServers.start();
  }
}
