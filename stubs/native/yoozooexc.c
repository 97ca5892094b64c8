/* Stand-in for the native crash-handler library "yoozooexc": an empty library so System.loadLibrary succeeds. */
