/*
 * Exercises the credit management screen, opened for a given service after signing in: choosing
 * the default way to pay, paging through transactions, discount and gift codes, and topping up
 * through the payment gateway. Results are checked on the server's user record, on ProfileManager
 * and on the screen.
 */
package com.evberex.evberex.modules.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evberex.evberex.AppTest;
import com.evberex.evberex.R;
import com.evberex.evberex.stub.Phone;
import com.evberex.evberex.utils.ProfileManager;

import org.junit.Test;

import java.util.Collections;

public class FinanceTest extends AppTest {

    /**
     * Signs in first because the screen needs a session; the SERVICE extra picks the service, and
     * 7 is the one that locks the payment choice.
     */
    private CreditManagementActivity creditManagement(int service) {
        signIn(MOBILE, PASSWORD);
        return (CreditManagementActivity) phone.start(new Intent(Phone.context(), CreditManagementActivity.class).putExtra("SERVICE", service));
    }

    private static String string(int id) {
        return Phone.context().getString(id);
    }

    @Test
    public void creditManagementChangesTheDefaultWayToPay() {
        user.credit = 120000;
        creditManagement(1);
        // Amounts are shown with Persian digits, a thousands separator and the rial suffix.
        assertEquals("۱۲۰٬۰۰۰ ریال", phone.text("credit_txt_credit"));
        assertEquals(string(R.string.mi_check_circle), phone.text("cash_select"));

        phone.click("creditLayout");
        // Choosing credit sets default pay to 1 both on the server and in ProfileManager, moving
        // the check mark from cash to credit.
        assertEquals(1, user.defaultPay);
        assertEquals(1, new ProfileManager(Phone.context()).getDefaultPay());
        assertEquals(string(R.string.mi_check_circle), phone.text("credit_select"));
        assertEquals(string(R.string.mi_checkbox_blank_circle_outline), phone.text("cash_select"));
    }

    @Test
    public void theLineServiceLocksTheWayToPay() {
        creditManagement(7);
        // performClick is called directly because the layout is disabled, and the choice must stay
        // at 2.
        phone.view("creditLayout").performClick();
        phone.settle();
        assertEquals(2, user.defaultPay);
        assertFalse(phone.view("creditLayout").isEnabled());
    }

    @Test
    public void retryAfterAServerErrorSendsTheChangeAgain() {
        creditManagement(1);
        // The next update_setting answer fails, so the choice stays 2 until the dialog's positive
        // button sends the change again.
        server.breakNext("update_setting");
        phone.click("creditLayout");
        assertEquals(2, user.defaultPay);
        assertEquals(string(R.string.server_problem), phone.text("custom_dialog_txt_message"));
        phone.click("custom_dialog_btn_positive");
        assertEquals(1, user.defaultPay);
        assertEquals(string(R.string.mi_check_circle), phone.text("credit_select"));
    }

    @Test
    public void transactionsLoadPageByPageUntilAnEmptyOne() {
        for (int i = 1; i <= 25; i++) {
            user.credit += 1000;
            server.addTransaction(user, 1000, "واریز " + i);
        }
        creditManagement(1);
        phone.click("credit_ll_transactions");
        RecyclerView list = phone.view("transaction_rcv");
        // Five scrolls to the end each ask for more until a page comes back empty, so the 25
        // transactions take four travel_transaction requests in all, the last returning nothing.
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.scrollBy(0, 10);
            phone.settle();
        }
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(4, Collections.frequency(server.requests, "travel_transaction"));
    }

    @Test
    public void discountCodes() {
        user.credit = 10000;
        creditManagement(1);
        phone.click("credit_ll_discount").click("discount_btn_submit");
        assertEquals(string(R.string.you_have_not_entered_the_code), Phone.toast());

        phone.type("discount_edt_code", "OFF20").click("discount_btn_submit");
        // The discount percentage is placed before the applied-offer text.
        assertEquals("20" + string(R.string.offer_applied), phone.text("custom_dialog_txt_message"));
        phone.click("custom_dialog_btn_positive");

        phone.click("credit_ll_discount");
        phone.type("discount_edt_code", "GIFT50").click("discount_btn_submit");
        // GIFT50 adds 50000 to the 10000 credit, giving 60000 both in ProfileManager and on
        // screen.
        assertEquals(60000, new ProfileManager(Phone.context()).getCredit());
        assertEquals("۶۰٬۰۰۰ ریال", phone.text("credit_txt_credit"));

        phone.click("credit_ll_discount");
        phone.type("discount_edt_code", "NOPE").click("discount_btn_submit");
        assertTrue(phone.screen().contains("کد تخفیف نامعتبر است"));
    }

    @Test
    public void increasingCreditThroughTheGatewayUnpaid() {
        creditManagement(1);
        phone.click("credit_ll_increase").click("increase_credit_btn_submit");
        assertEquals(string(R.string.enter_amount), Phone.toast());
        // 12345678 is refused as too large before any payment starts.
        phone.type("increase_credit_edt_amount", "12345678").click("increase_credit_btn_submit");
        assertEquals(string(R.string.enter_amount_extra), Phone.toast());

        phone.type("increase_credit_edt_amount", "200000").click("increase_credit_btn_submit");
        phone.top(PaymentResultActivity.class);
        assertEquals(string(R.string.unsuccessful), phone.text("pay_result_txt_result"));
        // With an unpaid gateway the result shows unsuccessful, and the credit stays 0.
        assertEquals(0, user.credit);
    }

    @Test
    public void increasingCreditThroughTheGatewayPaid() {
        server.setGatewayPaid(true);
        creditManagement(1);
        phone.click("credit_ll_increase").type("increase_credit_edt_amount", "1500000").click("increase_credit_btn_submit");
        // A confirmation step shows the formatted amount before the gateway is opened.
        assertEquals("مبلغ: ۱٬۵۰۰٬۰۰۰ ریال", phone.text("increase_credit_confirm_txt_amount"));
        phone.click("increase_credit_confirm_btn_submit");
        phone.top(PaymentResultActivity.class);
        assertEquals(string(R.string.successful), phone.text("pay_result_txt_result"));
        assertEquals(1500000, user.credit);
        assertEquals(1500000, new ProfileManager(Phone.context()).getCredit());
    }
}
