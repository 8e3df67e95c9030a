/*
 * Stand-in for ksoap2's SoapFault: the fault a SOAP server answered with.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String message) {
        super(message);
    }
}
