package core

typealias StartModelCallback = MpRunnable
