/*
 * Runs commands as root through one shared Session in Holder.instance. Its program field names the
 * su binary, and the tests swap it for a path that cannot start.
 */
package util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The device's root shell: each command runs as `su -c command`.
 */
public final class Shell {
    public static final class Session {
        /**
         * Shared through Holder.instance, so a change here holds for every later exec on every
         * thread until it is set back.
         */
        public String program = "su";

        /** Returns the command's exit code; throws when no root shell starts. */
        public int exec(String command) {
            try {
                Process process = new ProcessBuilder(program, "-c", command).redirectErrorStream(true).start();
                // stderr is merged into stdout and drained, so the child cannot stall on a full
                // pipe before waitFor returns.
                process.getInputStream().transferTo(OutputStream.nullOutputStream());
                return process.waitFor();
            } catch (IOException | InterruptedException e) {
                // A program that cannot start and an interrupted wait both end here. A non-zero
                // exit, such as a refused su, is returned instead.
                throw new IllegalStateException("no root shell: " + program, e);
            }
        }
    }

    public static final class Holder {
        public static final Session instance = new Session();
    }
}
