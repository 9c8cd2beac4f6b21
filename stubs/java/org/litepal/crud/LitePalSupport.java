// Stand-in for LitePal's model base class (the app's models extend it; nothing is called on it).
package org.litepal.crud;

public class LitePalSupport {
}
