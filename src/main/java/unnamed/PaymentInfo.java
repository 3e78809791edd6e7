package unnamed;

/**
 * Thông tin thanh toán sau khi tạo nội dung SMS.
 */
public final class PaymentInfo {

    /** Số điện thoại miễn phí */
    public String freeNumber    = "";
    /** Nội dung tin nhắn miễn phí */
    public String freeContent   = "";
    /** Số điện thoại thu phí */
    public String chargeNumber  = "";
    /** Nội dung tin nhắn thu phí */
    public String chargeContent = "";
    /** Lời nhắc */
    public String reminder      = "";
    /** Số lần thu phí */
    public int chargeCount;
    /** Đơn giá thu phí */
    public int chargePrice;
    /** true nếu mã thu phí cũng được dùng để gửi miễn phí */
    public boolean chargeAsFree;
    public long createdAt;
    public int waitCount = 0;
    public int maxCount  = 0;

    /**
     * Lists every field above except the free-code flag, one per line, ending with a blank line.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Số miễn phí:" + freeNumber + "\n");
        sb.append("Nội dung miễn phí:" + freeContent + "\n");
        sb.append("Số thu phí:" + chargeNumber + "\n");
        sb.append("Nội dung thu phí:" + chargeContent + "\n");
        sb.append("Số phí:" + chargeCount + "\n");
        sb.append("Giá thu phí:" + chargePrice + "\n");
        sb.append("Phí lời nhắc:" + reminder + "\n\n");
        return sb.toString();
    }
}
