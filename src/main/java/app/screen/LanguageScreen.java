/*
 * Replies to a parsed command: '.' returns one fixed menu string with entries in several
 * languages, and every other command returns "{}", wrapped in a ViewStateAdapter.
 */
package app.screen;

import app.bluetooth.ViewStateAdapter;
import app.screen.ScreenBase;

public final class LanguageScreen extends ScreenBase {

    @Override
    public final ViewStateAdapter processMessage(byte[] dxValue) {
        parseCommand(dxValue);
        // Only the first character of command is read, so parseCommand must have set at least one.
        char cmd = command.charAt(0);
        String screenValues;

        if ('.' == cmd) {
            // The menu text is constant, so repeated '.' requests get an identical reply.
            screenValues = "{,<bg 000040>~<+1><b>Languages Examples</+1><-3>\n You can code your pfodDevice (Arduino or micro) to send screens in your own language (using UTF-8) and pfodApp will displayed them if your mobile has the necessary font.\n<b>All buttons, except the first, are disable.|.<bg bl>~Back to Main Screen|a!<bg bl>~Zurück zur Hauptseite|b!<bg bl>~回到主画面|c!<bg bl>~Πίσω στην κύρια οθόνη|d!<bg bl>~メイン画面に戻る|e!<bg bl>~메인 화면으로 돌아|f!<bg bl>~Обратно в главное меню}";
        } else {
            screenValues = "{}";
        }

        return new ViewStateAdapter(screenValues);
    }
}
