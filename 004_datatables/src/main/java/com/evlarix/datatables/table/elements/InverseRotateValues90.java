package com.evlarix.datatables.table.elements;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// the purpose here is reverse rotation for clockwise 
// row/var should now be var/row - i.e. concat the row values actually!
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface InverseRotateValues90 {

}
