/*
 * Turns game IDs and an even amount into the numbers and texts of payment SMS messages, using
 * key:value lines read from the classpath resource /dcn.bin on each call. buildPayment validates
 * input, then selectChargeCode picks a price-matched priority list (DJSMSCode3) or the DJSMSCode2
 * and DJSMSCode1 lists, chosen partly by the millisecond clock. Each builder returns a String
 * array of destination, content, unit price, description and free-message role. buildPayment
 * copies these into a PaymentInfo and, by role, adds a separate free message from buildFreeSms or
 * reuses the charge content. Config values pass through shiftChars before use.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Tao noi dung tin nhan SMS thanh toan tu cau hinh /dcn.bin.
 */
public final class SmsPaymentCodes {

    /**
     * Shared by every call and used only by randomIndex, to pick among same-priced priority
     * shortcodes.
     */
    private static final Random random = new Random();

    // ─────────────────────────────────────────────────────────────────────────
    // buildPayment
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Xay dung noi dung tin nhan thanh toan.
     *
     * @param gameId       ID tro choi (3 so)
     * @param counterId    ID nha cung cap (3 so)
     * @param days         ID hoat dong (2 so hoac null)
     * @param packageSubId ID cau hinh (3 so hoac null)
     * @param amount       So tien can thanh toan (phai chan, tu 2 den 30)
     * @return PaymentInfo chua ma sms mien phi + ma sms thu phi
     */
    public static PaymentInfo buildPayment(String gameId, String counterId,
                                           String days, String packageSubId,
                                           int amount) {

        // Throws IllegalArgumentException before any resource is read, so an invalid call never
        // opens /dcn.bin.
        validateArgs(gameId, counterId, days, packageSubId, amount);

        PaymentInfo info = new PaymentInfo();

        // Gia tri mac dinh khi null
        String finalPkg  = packageSubId == null ? "000" : packageSubId;
        // With these defaults the ID block in built content is always 11 digits: 3 game, 3
        // counter, 2 days, 3 package, e.g. "123" + "456" + "00" + "000".
        String finalDays = days         == null ? "00"  : days;

        // ── Thu phi chinh ────────────────────────────────────────────────────
        String[] chargeInfo = selectChargeCode(
                gameId, counterId, finalDays, finalPkg, amount);

        // Index layout of chargeInfo: 0 destination, 1 content, 2 unit price, 3 description, 4
        // free role; index 5, the free number, exists only in arrays from encodeThird.
        info.chargeNumber  = chargeInfo[0];
        info.chargeContent = chargeInfo[1];
        info.chargePrice   = Integer.parseInt(chargeInfo[2]);
        info.reminder      = chargeInfo[3];
        // Integer division, but the chosen price divides amount exactly: priority prices are
        // filtered by amount % price == 0, and the other paths use 1 or 2 with an even amount.
        // Example: amount 10 at price 2 gives 5 messages.
        info.chargeCount   = amount / info.chargePrice;

        // ── Vai tro ma mien phi ───────────────────────────────────────────────
        String role = chargeInfo[4];
        // Role "1" comes from the code-1 and code-2 builders when the destination had an X prefix,
        // meaning their content lacks the IDs; role "2" always comes from encodeThird; role "0"
        // leaves both free fields as empty strings.
        if ("1".equals(role)) {
            // Tao tin nhan mien phi rieng
            String[] free = buildFreeSms(gameId, counterId, finalDays, finalPkg, amount);
            info.freeNumber  = free[0];
            info.freeContent = free[1];

        } else if ("2".equals(role)) {
            // Ma chinh tu lam ma mien phi
            info.freeNumber   = chargeInfo[5];
            info.freeContent  = info.chargeContent;
            info.chargeAsFree = true;
        }

        return info;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // selectChargeCode
    // ─────────────────────────────────────────────────────────────────────────

    private static String[] selectChargeCode(String gameId, String counterId,
                                             String days, String packageSubId,
                                             int amount) {
        try {
            // An IOException here, including a missing resource, becomes an
            // IllegalArgumentException below; runtime exceptions pass through unchanged.
            String text = readConfig();

            // Tìm cấu hình sms phi có giá khớp với số tiền
            String priorityConfig = findConfigValue(text, "DJSMSCode3");
            boolean hasPriority = false;
            int priorityPrice = 0;
            Vector priorityShortcodes = null;
            // The value is a ';'-separated list of "shortcode|price" entries once shiftChars has
            // dropped its last character and shifted it.
            if (priorityConfig != null && priorityConfig.length() != 0) {

                String configContent = shiftChars(priorityConfig);
                String[] entries = split(configContent, ";");

                // After the ascending sort the loop walks from the end, so the highest price
                // dividing amount is found first and fixes priorityPrice; later entries join only
                // at that same price. Example: prices 1, 2, 5 with amount 10 keep only the price-5
                // shortcodes.
                sortByPriority(entries);

                priorityShortcodes = new Vector();
                for (int i = entries.length - 1; i >= 0; i--) {
                    int separatorIndex = entries[i].indexOf("|");
                    if (separatorIndex > 0) {
                        String shortcode = entries[i].substring(0, separatorIndex);
                        // A non-numeric price raises NumberFormatException, which the IOException
                        // handler below does not catch.
                        int price = Integer.parseInt(entries[i].substring(separatorIndex + 1));

                        // Nếu giá trị tiền nạp cho phép thì lấy nó
                        if (price > 0 && amount >= price && amount % price == 0) {
                            //Nếu có tìm thấy một cấu hình rồi thì chỉ lấy cấu hình có giá trị bằng với giá đó
                            if (hasPriority == false || hasPriority == true && priorityPrice == price) {
                                priorityPrice = price;
                                hasPriority = true;
                                priorityShortcodes.addElement(shortcode);
                            }
                            
                        }
                    }
                }
            }
            // A priority price above 2 always wins; price 2 must compete with code 2 below, and a
            // price-1 match is never used by this method, falling through to the code-2 and code-1
            // lists.
            if (hasPriority == true && priorityPrice > 2) {
                // bound is at least 1 here, since hasPriority becomes true only together with an
                // addElement.
                int randomIndex = randomIndex((int) priorityShortcodes.size());

                return encodeThird(text,
                        (String) priorityShortcodes.elementAt(randomIndex),
                        priorityPrice + "",
                        gameId,
                        counterId,
                        days,
                        packageSubId);
            } else {
                // Điểm danh thử xem ở cấu hình random có dữ liệu không
                String config1 = findConfigValue(text, "DJSMSCode1");
                String config2 = findConfigValue(text, "DJSMSCode2");

                // For a price-2 match, the priority list is used if code 2 is absent or the
                // clock's last millisecond digit is 0 to 4; each branch reads the clock again, so
                // the tests are separate draws.
                if (hasPriority == true && priorityPrice == 2 && (config2 == null || config2.length() == 0 || System.currentTimeMillis() % 10 < 5)) {
                    //Cấu hình độc quyền 2
                    int randomIndex = randomIndex((int) priorityShortcodes.size());


                    return encodeThird(text,
                            (String) priorityShortcodes.elementAt(randomIndex),
                            priorityPrice + "",
                            gameId,
                            counterId,
                            days,
                            packageSubId);
                } else if (config2 != null && config2.length() > 0
                        && (config1 == null || config1.length() == 0 || System.currentTimeMillis() % 10 < 8)) {
                    //Cấu hình random 2
                    
                    return buildSecondarySms(
                            text,
                            config2,
                            gameId,
                            counterId,
                            days,
                            packageSubId);
                } else if (config1 != null && config1.length() > 0) {
                    // Reached when code 2 is empty, or when both lists exist and the clock's last
                    // digit was 8 or 9 in the code-2 test.
                    return buildPrimarySms(
                            text,
                            config1,
                            gameId,
                            counterId,
                            days,
                            packageSubId);
                } else {
                    throw new IllegalArgumentException("Phải cung cấp ít nhất một mã phí!");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Không tìm thấy mã phí!");
        }
    }

    /**
     * Builds the array for a priority shortcode; unlike the other builders it reports the matched
     * price and role "2", and adds the free number as a sixth element.
     */
    private static String[] encodeThird(String config,
            String interveneStr,
            String priceStr,
            String gameId,
            String counterId,
            String days,
            String packageSubId) {
        // DJSMSDest3, DJSMSChan3 and DJSMSFree3 must be present, because shiftChars dereferences
        // its argument; DJSMSDesc3 must be present for indexOf.
        String destPack = shiftChars(findConfigValue(config, "DJSMSDest3"));
        String description = findConfigValue(config, "DJSMSDesc3");
        StringBuffer descriptionStrBf = new StringBuffer();
        String moneyVar = "#MONEY#";
        // Only the first #MONEY# is replaced; e.g. "Pay #MONEY# now" with price 5 becomes "Pay 5
        // now".
        int moneyVarIndex = description.indexOf(moneyVar);

        if (moneyVarIndex != -1) {
            descriptionStrBf.append(description.substring(0, moneyVarIndex));
            descriptionStrBf.append(priceStr);
            descriptionStrBf.append(description.substring(moneyVarIndex + moneyVar.length()));
            description = descriptionStrBf.toString();
        }

        boolean isShortcode = "1".equals(findConfigValue(config, "DJSMSShortCode3"));
        String childPack = shiftChars(findConfigValue(config, "DJSMSChan3"));
        String messageContent;
        // Shortcode mode replaces the 11-digit ID block with five base-62 characters built from
        // gameId, counterId and the channel value; days and packageSubId are left out.
        if (isShortcode) {
            messageContent = interveneStr
                    + encodeChannelId(gameId, counterId, childPack);
        } else {
            messageContent = interveneStr + gameId + counterId + days + packageSubId + childPack;
        }
        String freeSms = shiftChars(findConfigValue(config, "DJSMSFree3"));
        return new String[]{destPack, messageContent, priceStr, description, "2", freeSms};
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────────────
    private static boolean isNumeric(String s) {
        // Accepts whatever Integer.parseInt accepts, so a leading sign counts: "-12" passes a
        // three-character check.
        try {
            Integer.parseInt(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Kiem tra cac tham so dau vao cua buildPayment
    private static void validateArgs(String gameId, String counterId,
                                     String days, String packageSubId,
                                     int amount) {
        if (gameId == null || counterId == null
                || gameId.length() != 3 || counterId.length() != 3
                || !isNumeric(gameId) || !isNumeric(counterId)) {
            throw new IllegalArgumentException("ID trò chơi, nhà cung cấp không hợp lệ!");
        }
        if (days != null && (days.length() != 2 || !isNumeric(days))) {
            throw new IllegalArgumentException("ID hoạt động không hợp lệ!");
        }
        if (packageSubId != null && (packageSubId.length() != 3 || !isNumeric(packageSubId))) {
            throw new IllegalArgumentException("ID cấu hình không hợp lệ!");
        }
        // Together with the parity check below, only 2, 4, ..., 30 are accepted.
        if (amount <= 0 || amount > 30) {
            throw new IllegalArgumentException("Số tiền thanh toán không hợp lệ!");
        }
        if (amount % 2 != 0) {
            throw new IllegalArgumentException("Số tiền thanh toán không hợp lệ!");
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // I/O
    // ─────────────────────────────────────────────────────────────────────────

    private static String readConfig() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            is = new Object().getClass().getResourceAsStream("/dcn.bin");
            if (is == null) {
                throw new IOException("/dcn.bin");
            }
            byte[] buffer = new byte[512];
            int len;
            while ((len = is.read(buffer)) > 0) {
                buf.write(buffer, 0, len);
            }
        } finally {
            if (is != null) is.close();
        }
        // Carriage returns become spaces so CRLF lines end in a space that findConfigValue's trim
        // removes.
        return new String(buf.toByteArray(), "UTF-8").replace('\r', ' ');
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Config helpers
    // ─────────────────────────────────────────────────────────────────────────

    private static String findConfigValue(String configText, String key) {
        // Scans line by line and returns the text after the first ':' of the first trimmed line
        // that starts with key, or null. Matching is by prefix, so an earlier line starting with
        // the key plus more characters also matches. A line without ':' is returned whole, since
        // indexOf gives -1. If the text starts with '\n' the loop never runs.
        int newlineIndex = configText.indexOf("\n");
        int startIndex = 0;
        String line = null;

        while (newlineIndex > 0) {
            line = configText.substring(startIndex, newlineIndex).trim();
            if (line.startsWith(key)) {
                return line.substring(line.indexOf(':') + 1);
            }
            startIndex = newlineIndex + 1;
            newlineIndex = configText.indexOf("\n", startIndex);
            // Lets a last line with no trailing newline still be checked.
            if (newlineIndex == -1 && startIndex < configText.length()) {
                newlineIndex = configText.length();
            }
        }
        return null;
    }

    /**
     * Splits on every delimiter, keeping empty pieces at the start, middle and end, so the result
     * always has one more element than delimiters: "a|1;;b|2;" gives "a|1", "", "b|2", "".
     */
    private static String[] split(String text, String delimiter) {
        Vector parts = new Vector();
        int delimiterLength = delimiter.length();
        int searchIndex = 0;

        int nextIndex;
        while ((nextIndex = text.indexOf(delimiter, searchIndex)) >= searchIndex) {
            if (nextIndex == searchIndex) {
                parts.addElement("");
            } else {
                parts.addElement(text.substring(searchIndex, nextIndex));
            }
            searchIndex = nextIndex + delimiterLength;
        }

        if (searchIndex < text.length()) {
            parts.addElement(text.substring(searchIndex));
        } else {
            parts.addElement("");
        }

        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // Giai ma gia tri cau hinh: bo ky tu cuoi, dich chu so va chu hoa
    private static String shiftChars(String text) {
        // Drops the final character, then rotates ASCII digits and uppercase letters back by three
        // within their ranges: '0'-'2' become '7'-'9', '3'-'9' become '0'-'6', 'A'-'C' become
        // 'X'-'Z', 'D'-'Z' become 'A'-'W'; other bytes are kept. Example: "5A2q" becomes "2X9". An
        // empty string throws.
        byte[] originalBytes = text.substring(0, text.length() - 1).getBytes();
        byte[] shiftedBytes = new byte[originalBytes.length];

        for (int i = 0; i < originalBytes.length; i++) {
            byte b = originalBytes[i];
            if (b >= 48 && b <= 57) {
                b = (byte) (b + (b <= 50 ? 7 : -3));
            } else if (b >= 65 && b <= 90) {
                b = (byte) (b + (b <= 67 ? 23 : -3));
            }
            shiftedBytes[i] = b;
        }

        return new String(shiftedBytes);
    }

    // Ma hoa so ghep tu 3 chuoi sang co so 62, dem '0' cho du 5 ky tu
    private static String encodeChannelId(String cpId, String gameId, String channelId) {
        // The three strings are concatenated and parsed as one decimal int, e.g. "123", "456", "7"
        // give 1234567; a concatenation too large for int throws NumberFormatException.
        int value = Integer.parseInt(cpId + gameId + channelId);
        // 62^5 is 916132832, so any value passing this check has at most five base-62 digits and
        // the padding below is never negative.
        if (value > 916132831) {
            throw new IllegalArgumentException("cpId:" + cpId + "gameId:" + gameId + "channelId:" + channelId + ", too large! unsupports!@_@");
        }

        byte[] buffer = new byte[200];
        int index = 0;

        while (true) {
            // Digits 0-9 map to '0'-'9', 10-35 to 'A'-'Z' and 36-61 to 'a'-'z'; they are stored
            // least significant first.
            int remainder = value % 62;
            byte encoded;
            if (remainder >= 10 && remainder < 36) {
                encoded = (byte) (65 + (remainder - 10));
            } else if (remainder >= 36 && remainder < 62) {
                encoded = (byte) (97 + (remainder - 36));
            } else {
                encoded = (byte) (48 + remainder);
            }

            buffer[index++] = encoded;
            // Zero still emits one '0'. Example: 62 gives '0' then '1', reversed to "10" and
            // padded to "00010".
            if (value < 62) break;
            value = (value - remainder) / 62;
        }

        String encodedStr = new String(reverseBytes(buffer));
        int padding = 5 - encodedStr.length();
        if (padding == 0) {
            return encodedStr;
        } else {
            StringBuffer padded = new StringBuffer();
            for (int i = 0; i < padding; i++) {
                padded.append('0');
            }
            padded.append(encodedStr);
            return padded.toString();
        }
    }

    /**
     * bound must be positive; the absolute value is taken before the modulo.
     */
    private static int randomIndex(int bound) {
        int val = random.nextInt();
        if (val < 0) val = -val;
        return val % bound;
    }

    /**
     * Reverses the array and keeps as many trailing bytes as it holds positive bytes; for
     * encodeChannelId's buffer, encoded characters followed by zero fill, this yields exactly
     * those characters in reverse order.
     */
    private static byte[] reverseBytes(byte[] bytes) {
        byte[] tmp = new byte[bytes.length];
        int count = 0;
        for (int i = 0; i < bytes.length; ++i) {
            byte b = bytes[i];
            if (b > 0) ++count;
            tmp[bytes.length - i - 1] = b;
        }

        byte[] reversed = new byte[count];
        for (int i = 0; i < count; ++i) {
            reversed[i] = tmp[tmp.length - count + i];
        }
        return reversed;
    }

    /**
     * Builds the separate free message: DJFreeCode holds "prefix|suffix" entries and DJFreeDest
     * the matching destinations, both ';'-separated after shiftChars. Content is prefix, the
     * 11-digit ID block, suffix, "-" and amount; e.g. prefix "AB", suffix "C", IDs 123, 456, 00,
     * 000 and amount 10 give "AB12345600000C-10". Any failure is rethrown as
     * IllegalArgumentException.
     */
    private static String[] buildFreeSms(String gameId, String counterId, String days,
                                         String packageSubId, int amount) {
        try {
            String text = readConfig();
            String shortcode = findConfigValue(text, "DJFreeCode");

            String interveneStr  = shiftChars(shortcode);
            String destPack = shiftChars(findConfigValue(text, "DJFreeDest"));
            // Nhieu ma thi chon mot ma theo thoi gian hien tai
            if (interveneStr.indexOf(';') > 0) {
                String[] shortcodes = split(interveneStr, ";");
                String[] destPacks = split(destPack, ";");

                // Chooses by the millisecond clock modulo the entry count, not by random; the
                // destination list needs at least as many entries as codes.
                int randomChannelId = (int) (System.currentTimeMillis() % shortcodes.length);
                interveneStr = shortcodes[randomChannelId];
                destPack = destPacks[randomChannelId];
            }

            // An entry without '|' gives -1 and substring throws, which lands in the catch below.
            int separatorIndex = interveneStr .indexOf('|');
            
            String messageContent = interveneStr .substring(0, separatorIndex) + gameId
                    + counterId + days + packageSubId
                    + interveneStr .substring(separatorIndex + 1)
                    + "-" + amount;
            return new String[]{destPack, messageContent};
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Không tìm Thấy mã miễn phí!");
        }
    }

    /**
     * Builds the code-1 message with unit price "1"; DJSMSDest1, DJSMSDesc1 and DJSMSShortCode1
     * may be ';'-lists parallel to the codes, and one clock-picked index selects from each.
     */
    private static String[] buildPrimarySms(String configText,
                                            String interveneStr,
                                            String gameId,
                                            String counterId,
                                            String days,
                                            String packageSubId) {

        int separatorIndex;
        String messageContent;
            String interveneDecode = shiftChars(interveneStr);
            String destPack = shiftChars(findConfigValue(configText, "DJSMSDest1"));
            String description = findConfigValue(configText, "DJSMSDesc1");
            String isShortcodeStr = findConfigValue(configText, "DJSMSShortCode1");
            boolean isShortcode = "1".equals(isShortcodeStr);

            if (interveneDecode.indexOf(';') > 0) {
                String[] shortcodes = split(interveneDecode, ";");
                String[] destPacks = split(destPack, ";");
                String[] descriptions = split(description, ";");

                int randomChannelId = (int) (System.currentTimeMillis() % shortcodes.length);
                // With a list the shortcode flag is read for the chosen entry; a single-entry
                // config uses the whole value.
                if (isShortcodeStr != null && isShortcodeStr.length() > 0) {
                    String[] shortcodeStrings = split(isShortcodeStr, ";");
                    isShortcode = "1".equals(shortcodeStrings[randomChannelId]);
                }

                interveneDecode = shortcodes[randomChannelId];
                destPack = destPacks[randomChannelId];
                description = descriptions[randomChannelId];
            }

            // An X-prefixed destination, in either case, sends only the prefix, strips the X and
            // returns role "1", so buildPayment adds a free message carrying the IDs.
            boolean isX = destPack.toUpperCase().startsWith("X");
            separatorIndex = interveneDecode.indexOf('|');

            if (isX) {
                messageContent = interveneDecode.substring(0, separatorIndex);
            } else if (isShortcode) {
                // Shortcode mode appends five base-62 characters from gameId, counterId and the
                // part after '|', instead of the ID block.
                messageContent = interveneDecode.substring(0, separatorIndex)
                        + encodeChannelId(gameId, counterId, interveneDecode.substring(separatorIndex + 1));
            } else {
                messageContent = interveneDecode.substring(0, separatorIndex)
                        + gameId + counterId + days + packageSubId
                        + interveneDecode.substring(separatorIndex + 1);
            }

        return new String[]{isX ? destPack.substring(1) : destPack, messageContent, "1", description, isX ? "1" : "0"};
    }

    /**
     * Same selection and content rules as buildPrimarySms, but reads the DJSMS...2 keys and
     * reports unit price "2".
     */
    private static String[] buildSecondarySms(String config,
            String interveneStr,
            String gameId,
            String counterId,
            String days,
            String packageSubId) {
        String interveneDecode = shiftChars(interveneStr);
        String destPack = shiftChars(findConfigValue(config, "DJSMSDest2"));
        String description = findConfigValue(config, "DJSMSDesc2");
        String isShortcodeStr = findConfigValue(config, "DJSMSShortCode2");
        boolean isShortcode = "1".equals(isShortcodeStr);

        if (interveneDecode.indexOf(';') > 0) {
            String[] shortcodes = split(interveneDecode, ";");
            String[] destPacks = split(destPack, ";");
            String[] descriptions = split(description, ";");

            int randomChannelId = (int) (System.currentTimeMillis() % shortcodes.length);
            if (isShortcodeStr != null && isShortcodeStr.length() > 0) {
                String[] shortcodeStrings = split(isShortcodeStr, ";");
                isShortcode = "1".equals(shortcodeStrings[randomChannelId]);
            }

            interveneDecode = shortcodes[randomChannelId];
            destPack = destPacks[randomChannelId];
            description = descriptions[randomChannelId];
        }

        String messageContent;
        int separatorIndex;

        boolean isX = destPack.toUpperCase().startsWith("X");
        separatorIndex = interveneDecode.indexOf('|');

        if (isX) {
            messageContent = interveneDecode.substring(0, separatorIndex);
        } else if (isShortcode) {
            messageContent = interveneDecode.substring(0, separatorIndex)
                    + encodeChannelId(gameId, counterId, interveneDecode.substring(separatorIndex + 1));
        } else {
            messageContent = interveneDecode.substring(0, separatorIndex)
                    + gameId + counterId + days + packageSubId
                    + interveneDecode.substring(separatorIndex + 1);
        }

        return new String[]{isX ? destPack.substring(1) : destPack, messageContent, "2", description, isX ? "1" : "0"};
    }

    /**
     * Exchange sort into ascending order by the number after '|'; entries with no '|', or one at
     * index 0, get -1 and move to the front. Example: "a|5", "b|1", "c|2" becomes "b|1", "c|2",
     * "a|5".
     */
    private static void sortByPriority(String[] entries) {
        int length = entries.length;

        for (int i = 0; i < length; i++) {
            for (int j = i + 1; j < length; j++) {
                String current = entries[j];
                String previous = entries[i];
                int separatorCurrent = current.indexOf("|");
                int separatorPrevious = previous.indexOf("|");
                int priorityCurrent = -1;
                int priorityPrevious = -1;

                if (separatorCurrent > 0) {
                    priorityCurrent = Integer.parseInt(current.substring(separatorCurrent + 1));
                }

                if (separatorPrevious > 0) {
                    priorityPrevious = Integer.parseInt(previous.substring(separatorPrevious + 1));
                }

                if (priorityCurrent < priorityPrevious) {
                    entries[j] = previous;
                    entries[i] = current;
                }
            }
        }
    }
}
