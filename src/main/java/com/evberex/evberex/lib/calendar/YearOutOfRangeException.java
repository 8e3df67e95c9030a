package com.evberex.evberex.lib.calendar;

/**
 * This exception is used to indicate an error on setting the out of range year.
 */
public class YearOutOfRangeException extends RuntimeException {
    /**
     * use serialVersionUID for interoperability.
     */
    private static final long serialVersionUID = -9154217686200590192L;


    /**
     * Unchecked, so code that sets a year need not declare or catch it.
     */
    public YearOutOfRangeException() {
        super();
    }


    public YearOutOfRangeException(String detailMessage) {
        super(detailMessage);
    }
}
