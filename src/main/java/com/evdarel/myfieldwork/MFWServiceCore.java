package com.evdarel.myfieldwork;

/**
 * A row of a service call's result. Manager_Expense declares a list of them and adds none.
 */
public class MFWServiceCore {
}
