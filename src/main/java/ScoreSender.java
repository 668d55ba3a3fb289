public final class ScoreSender
{

    static void send(String data)
    {
    }

    static String read()
    {
        return null;
    }
}
