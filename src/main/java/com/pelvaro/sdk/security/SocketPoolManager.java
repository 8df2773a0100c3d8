/*
 * Background thread that resizes each key's idle pool from usage counts. SocketPool reports every
 * change through recordOut and recordPooled, which keep one SocketPoolRecord per key. Every
 * waitTime milliseconds the run loop tops each key up to SocketPool.minimumPool and adds up the
 * share of its sockets in use. Every actionCount passes it compares the average share with
 * requiredRatio and calls grow or shrink.
 */
package com.pelvaro.sdk.security;

import java.util.Enumeration;
import java.util.Hashtable;

class SocketPoolManager implements Runnable {
    /**
     * Half-width of the band around requiredRatio: with 0.7 and 0.05, averages from 0.65 to 0.75
     * cause no resize.
     */
    public static double acceptableRange = 0.05;

    /**
     * Target fraction of a key's sockets that should be in use at once.
     */
    public static double requiredRatio = 0.7;

    public static int actionCount = 10;

    public static long waitTime = 5000;

    Thread scythe = null;

    boolean shutdown = false;

    Hashtable records = new Hashtable();

    int passCount = 0;
    
    boolean resetPassCount = false;

    public SocketPoolManager() {
        scythe = new Thread(this, "SocketPool Manager");
        // As a daemon the thread does not keep the JVM running, and it starts as soon as the
        // manager is constructed.
        scythe.setDaemon(true);
        scythe.start();
    }

    /**
     * Creates the record on first use; a null key, as for a socket that was never recorded as out,
     * changes nothing.
     */
    void recordOut(SocketKey key, int amt) {
        if (key != null) {
            SocketPoolRecord record = (SocketPoolRecord) records.get(key);
            if (record == null) {
                record = new SocketPoolRecord();
                records.put(key, record);
            }
            record.out += amt;
            if (SocketPool.debug > 0) {
                System.out.println("MANAGER: " + amt
                        + " sockets added to in use list");
            }
        }
    }

    void recordPooled(SocketKey key, int amt) {
        if (key != null) {
            SocketPoolRecord record = (SocketPoolRecord) records.get(key);
            if (record == null) {
                record = new SocketPoolRecord();
                records.put(key, record);
            }
            record.pooled += amt;
            if (SocketPool.debug > 0) {
                System.out.println("MANAGER: " + amt
                        + " sockets added to pooled list");
            }
        }
    }

    public void run() {
        while (!shutdown) {
            // passCount is shared by all keys, so every key reaches the action step on the same
            // pass.
            passCount++;
            int change = 0;
            Enumeration keys = records.keys();
            while (keys.hasMoreElements()) {
                SocketKey key = (SocketKey) keys.nextElement();
                SocketPoolRecord current = (SocketPoolRecord) records.get(key);
                if (current != null) {
                    if (SocketPool.debug > 0) {
                        System.out.println("MANAGER: checking record for "
                                + key.host);
                    }
                    if (current.pooled < SocketPool.minimumPool) {
                        if (SocketPool.debug > 0) {
                            System.out.println("MANAGER: Pool dropped below minimum, growing by "
                                    + (SocketPool.minimumPool - current.pooled));
                        }
                        SocketPool.grow(key, (SocketPool.minimumPool -
                                                   current.pooled));
                    }
                    double total = current.pooled + current.out;
                    if (total > 0) {
                        if (SocketPool.debug > 0) {
                            System.out.println("MANAGER: storing averages " +
                                               (current.out / total)
                                               + ":" + current.out + ":" +
                                               total);
                        }
                        // A pass where total is 0 adds nothing here but still counts in passCount,
                        // which pulls both averages down.
                        current.total_ratio += (current.out / total);
                        current.avg_out += current.out;
                    }
                    if ( ( (passCount % actionCount) == 0)) {
                        if (SocketPool.debug > 0) {
                            System.out.println("MANAGER: Action count reached");
                        }
                        if (SocketPool.debug > 0) {
                            System.out.println("MANAGER: Avg out: " +
                                               ( (double) current.avg_out /
                                                passCount));
                        }
                        // Example: over 10 passes with 7 out and 1 pooled each time, total is 8,
                        // the averaged ratio is 0.875 and required is 70 / 10 / 0.7 = 10, so
                        // change is 2; 0.875 minus 0.05 exceeds 0.7, so the pool grows by 2.
                        double ratio = (current.total_ratio /
                                        passCount);
                        double required = ( ( (double) current.avg_out /
                                             passCount) /
                                           requiredRatio);
                        change = 0;
                        // change is the truncated distance between required and this pass's total,
                        // taken in whichever direction is positive.
                        if (required > total) {
                            change = new Double(required - total).intValue();
                        } else {
                            change = new Double(total - required).intValue();
                        }
                        if (SocketPool.debug > 0) {
                            System.out.println("MANAGER: Ratio is " + ratio +
                                               " required is " + requiredRatio +
                                               " change is " + change);
                        }
                        if ( (ratio - acceptableRange) > requiredRatio) {
                            SocketPool.grow(key, change);
                        } else if ( (ratio + acceptableRange) < requiredRatio &&
                                   current.pooled > SocketPool.minimumPool) {
                            // Caps the shrink so that this path never takes pooled below
                            // minimumPool.
                            if (change > (current.pooled - SocketPool.minimumPool)) {
                                change = current.pooled - SocketPool.minimumPool;
                            }
                            SocketPool.shrink(key, change);
                        }
                        current.avg_out = 0;
                        current.total_ratio = 0;
                        resetPassCount = true;
                    }
                    current = null;
                }
            }
            // Reset only after all keys are processed, so that every key used the same passCount
            // in its averages.
            if (resetPassCount) {
               passCount = 0;
               resetPassCount = false;
            }
            try {
                // An interrupt is ignored, and the loop simply goes on to the next pass.
                Thread.sleep(waitTime);
            } catch (InterruptedException ie) {
            }
        }
    }
}
