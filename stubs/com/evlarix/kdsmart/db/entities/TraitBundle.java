// Stand-in for the trait bundle entity of the field-device app's entity library, which can't be had.
package com.evlarix.kdsmart.db.entities;

public class TraitBundle extends AbstractBundle {
}
