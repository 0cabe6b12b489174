/*
 * Splits the first 26 characters of a bill string into a 13-digit billing ID and a 13-digit
 * payment ID, derives a price, checks three modulus-11 check digits and returns a colon-separated
 * result. Detector fills the public fields, calls CheckDigit three times and appends the label
 * from ServiceTypeCode.
 */
package ir.gov.gartevex.MyTax.APPClass;

import java.math.BigInteger;

public class Bills {
    public BigInteger BillingID;
    public BigInteger PaymentID;
    public long Price;
    public String Detector(String bill)
    {
        BillingID=new BigInteger(bill.substring(0,13));
        PaymentID=new BigInteger(bill.substring(13,26));
        // Price drops the last five digits of the payment ID and scales by 1000, e.g. 1234500000
        // gives 12345 * 1000 = 12345000.
        Price = (  (PaymentID.divide(BigInteger.valueOf(100000)).longValue()) * 1000  );
        // The billing check covers every digit but the last; the payment check covers every digit
        // but the last two, and compares with the digit at index 24. The digit at index 25 is
        // checked against the billing and payment IDs joined, so the result is True only if all
        // three match.
        if( CheckDigit(BillingID+"",1,bill.substring(12, 13)) && CheckDigit(PaymentID+"",2,bill.substring(24, 25)) && CheckDigit(BillingID+""+PaymentID,1,bill.substring(25, 26)))
            return "True:"+BillingID+":"+PaymentID+":"+Price+":"+ServiceTypeCode(bill.substring(11, 12));
        else
            return"False:";//اشتباه بودن عدد دیجیت چک
    }
  /**
   * Weights run 2 to 7 from the right and then start again at 2, skipping DigitZahrab trailing
   * digits. For example, "123" with DigitZahrab 1 sums 2*2 + 1*3 = 7, and 7 % 11 = 7 gives 11 - 7
   * = 4.
   */
  private  Boolean CheckDigit(String Number , int DigitZahrab , String SetNumber)
    {
        int Sum = 0;
        int DigitRaghami;
        int i = Number.length()-DigitZahrab;
        int zrb = 2;
        while (i > 0){
            if(zrb > 7)
            {zrb=2;}
          Sum = (Sum + (Integer.parseInt(Number.substring(i -1, i)) * zrb));
          i = i - 1;
          zrb=zrb + 1;
        }
         // A remainder of 0 or 1 gives the check digit 0.
         DigitRaghami = Sum % 11 < 2 ? 0 : 11 - (Sum%11);
        if(SetNumber.equals(DigitRaghami+""))
            return true;
        else
            return false;
    }
/**
 * Maps the digit at index 11 to a Persian service label. Seven has no case, so it returns null
 * like any other unknown code, and Detector then writes "null".
 */
private String ServiceTypeCode(String Code)
    {
        switch (Code) {
                case "1":
                    return "قبض آب";
                case "2":
                    return "قبض برق";
                case "3":
                    return "قبض گاز";
                case "4":
                    return "قبض تلفن ثابت";
                case "5":
                    return "قبض تلفن همراه";
                case "6":
                    return "قبض عوارض شهرداری";
                case "8":
                    return "قبض سازمان مالیاتی";
                case "9":
                    return "جرایم راهنمایی و رانندگی";
                default:
                    return null;
            }

    }
}
