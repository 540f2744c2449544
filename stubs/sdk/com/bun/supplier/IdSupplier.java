// Stand-in for the phone vendor's OAID service (MSA), which no registry serves: the supplier of the device's ids.
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();
}
