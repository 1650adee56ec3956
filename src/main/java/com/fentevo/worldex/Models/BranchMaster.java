/*
 * Plain holder of three public String fields: BCODE, BNAME and BRANCH.
 */
package com.fentevo.worldex.Models;

public class BranchMaster {
    public String BCODE;
    public String BNAME;
    public String BRANCH;
}
