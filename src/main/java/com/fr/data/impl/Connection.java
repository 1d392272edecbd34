package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

/**
 * A connection configured in datasource.xml; it reads its settings from its own tag.
 */
public interface Connection extends XMLable {
}
