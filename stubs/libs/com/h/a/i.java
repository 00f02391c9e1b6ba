// Stand-in for the download library's task-name generator (obfuscated name kept).
package com.h.a;

/** Names a task; a task given no file is saved in the download folder under a name made from it. */
public interface i {
    String a(h task);
}
