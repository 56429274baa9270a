/*
 * Public-field data holder: a description and ID, installment counts defaulting to -1, and a rate
 * and minimum amount defaulting to 0.0.
 */
package com.talvivan.mobile.Models;

public class Installment  {
    public String Description = "";
    public  long ID = -1;
    public  long InstallmentCount = -1;
    public  long ExtraInstallment = -1;
    public  Double Rate = 0.0;
    public  Double MinAmount = 0.0;
}
