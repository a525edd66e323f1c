// Stand-in for the install4j runtime enum com.install4j.api.windows.SpecialFolder
// (shipped by the installer, not served). Only the constant the project uses.
package com.install4j.api.windows;

public enum SpecialFolder {
  LOCAL_APPDATA
}
