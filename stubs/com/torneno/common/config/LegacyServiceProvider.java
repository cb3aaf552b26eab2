// Stand-in for the host platform's class: the host's older services; nothing here calls them.
package com.torneno.common.config;

public class LegacyServiceProvider {
}
