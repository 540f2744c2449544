// Stand-in for the phone vendor's OAID service (MSA), which no registry serves: told whether ids are supported.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
