/*
 * Stand-in for the host platform's resource manager: the example has one language, so a text is
 * its own default, formatted with the arguments when there are any.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceID, String systemType, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
