// Stand-in for the tag bundle entity of the field-device app's entity library, which can't be had.
package com.evlarix.kdsmart.db.entities;

public class TagBundle extends AbstractBundle {
}
