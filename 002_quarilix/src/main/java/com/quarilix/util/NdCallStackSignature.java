package com.quarilix.util;

/**
* Throw away type which exists only as a way to make sure getStackLine works.
* You should probably not use this class directly.
**/
class NdCallStackSignature extends Throwable {}
