// Stand-in for the host platform's class: builds links to record types; nothing here calls it.
package com.torneno.record;

public class RecordTypeLinkBuilder {
}
