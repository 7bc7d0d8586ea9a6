package selnofen.menu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lists MainActivity.usersTemp with a check box each; Next sends one page to all ticked users
 * through selectImage.
 */
public class multiSelectList extends AppCompatActivity {
    /**
     * Index for index with MainActivity.usersTemp: true where that user is ticked.
     */
    public static ArrayList<Boolean> tick = new ArrayList<>();
    ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiselectlist);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Send To");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ArrayList<String> names = new ArrayList<>();
        tick = new ArrayList<>();
        for (requiredDetails details : MainActivity.usersTemp) {
            names.add(details.getName());
            tick.add(false);
        }
        listView = findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                tick.set(position, listView.isItemChecked(position));
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int first = tick.indexOf(true);
                if (first < 0) {
                    Toast.makeText(multiSelectList.this, "Select at least one classmate", Toast.LENGTH_SHORT).show();
                    return;
                }
                MainActivity.multi = true;
                MainActivity.selectedUser = MainActivity.usersTemp.get(first);
                startActivity(new Intent(multiSelectList.this, selectImage.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
