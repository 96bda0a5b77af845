/*
 * Masks a string by a type name fixed at construction, using card, ID, email or phone rules and
 * otherwise starring every character; null or empty input is returned unchanged.
 */
package masking;

import android.text.TextUtils;

public class TypeMaskStrategy extends MaskStrategy {
    public final String type;

    public TypeMaskStrategy(String maskType) {
        type = maskType;
    }

    @Override
    public String mask(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        String result = switch (type) {
            case "creditCard" -> maskCreditCard(data);
            case "idCard" -> maskIdCard(data);
            case "email" -> maskEmail(data);
            case "phoneNum" -> maskPhoneNumber(data);
            default -> stars(data.length());
        };
        return result;
    }

    private String maskPhoneNumber(String phoneNum) {
        // For example, "+861234567890" loses the plus and then the 86 prefix, leaving
        // "1234567890", and the result is "1234" followed by eight stars.
        String number = phoneNum.startsWith("+") ? phoneNum.substring(1) : phoneNum;
        // the country code check looks at the input after any leading plus is stripped
        number = number.startsWith("86") ? number.substring(2) : number;
        String prefix = number.substring(0, 4);
        String starMask = "********";
        return prefix + starMask;
    }

    public final String stars(int count) {
        String mask = "";
        for (int i = 0; i < count; i++) {
            mask = mask + "*";
        }
        return mask;
    }

    private String maskCreditCard(String cardNumber) {
        int length = cardNumber.length();
        String maskCard = cardNumber;

        // Keeps the first six characters and stars the rest, so ten digits become six digits plus
        // four stars; six or fewer characters pass through unchanged.
        if (length > 6) {
            String quantity = cardNumber.substring(0, 6);
            String starMask = stars(length - 6);
            maskCard = quantity + starMask;
        }
        return maskCard;
    }

    private String maskIdCard(String idCardNumber) {
        // Only lengths 15 and 18 change: 15 keeps positions 0–11 and 14; 18 keeps 0–13 and 16,
        // starring the rest.
        if (idCardNumber.length() == 15) {
            idCardNumber = idCardNumber.substring(0, 12) + "**" + idCardNumber.charAt(14);
        } else if (idCardNumber.length() == 18) {
            idCardNumber = idCardNumber.substring(0, 14) + "**" + idCardNumber.charAt(16) + "*";
        }
        return idCardNumber;
    }

    private String maskEmail(String email) {
        int atIndex = email.indexOf("@");
        // Everything before the first @ becomes exactly three stars, whatever its length.
        if (atIndex != -1) {
            email = "***" + email.substring(atIndex);
        }
        return email;
    }
}
