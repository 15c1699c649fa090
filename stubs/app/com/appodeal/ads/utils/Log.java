/* Stand-in for the Appodeal ad SDK (not served): the log levels that the app names. */
package com.appodeal.ads.utils;

public class Log {
    public enum LogLevel { debug }
}
