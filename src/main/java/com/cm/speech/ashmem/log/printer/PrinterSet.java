/*
 * Composite printer: one println call is passed on to every printer it holds.
 */
package com.cm.speech.ashmem.log.printer;

/**
 * Hands each line to every printer it holds, in order.
 */
public class PrinterSet implements Printer {

    private final Printer[] mPrinters;

    public PrinterSet(Printer... printers) {
        // The varargs array is kept as given; an exception from one printer stops the printers
        // after it.
        mPrinters = printers;
    }

    @Override
    public void println(int priority, String tag, String content) {
        for (Printer printer : mPrinters) {
            printer.println(priority, tag, content);
        }
    }
}
